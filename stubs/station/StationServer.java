// Stand-in for the radio stations: serves on loopback each station's ICY stream, .pls/.m3u playlists and status page, computed from the station data it is started with.
package station;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A station id looks like "56873-1". For a station the server answers
 * <ul>
 * <li>/ID/stream: an MP3 stream of silence at the station's bitrate, with icy-name, icy-br and,
 * when the client sends "Icy-MetaData: 1", icy-metaint and a StreamTitle block after every
 * METAINT audio bytes;</li>
 * <li>/ID.pls and /ID.m3u: playlists naming the stream;</li>
 * <li>/ID/7.html: the status page, "current,status,peak,max,unique,bitrate" in an HTML body.</li>
 * </ul>
 * Any other path, and an id that is not in its data, answers 404.
 */
public final class StationServer {
    public static final int DEFAULT_PORT = 8931;
    /** Audio bytes between two metadata blocks. */
    public static final int METAINT = 8192;
    /** MPEG-1 Layer III bitrates in kbps, by the index a frame header carries. */
    private static final int[] MP3_BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final Pattern PATH = Pattern.compile("/(\\d+-\\d+)(/stream|/7\\.html|\\.pls|\\.m3u)");

    /** What a station answers, derived from its id. */
    public static final class Station {
        public final String id;
        public final String name;
        public final String title;
        public final int bitrate;
        public final int listeners;
        public final int uniqueListeners;
        public final int peakListeners;
        public final int maxListeners;

        private Station(String id) {
            int h = id.hashCode() & 0x7fffffff;
            this.id = id;
            name = "Station " + id;
            title = "Artist " + (h % 7 + 1) + " - Song " + id;
            bitrate = new int[] {64, 96, 128, 192}[h % 4];
            listeners = 10 + h % 90;
            uniqueListeners = listeners - listeners / 4;
            peakListeners = listeners + h % 50;
            maxListeners = 500;
        }

        public static Station of(String id) {
            return new Station(id);
        }
    }

    private final ServerSocket serverSocket;
    private final Set<String> ids;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "station-server");
        t.setDaemon(true);
        return t;
    });
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    private StationServer(ServerSocket serverSocket, Set<String> ids) {
        this.serverSocket = serverSocket;
        this.ids = ids;
    }

    /** The port the setting gives: system property station.port, else 8931. */
    public static int port() {
        return Integer.getInteger("station.port", DEFAULT_PORT);
    }

    /**
     * Starts serving on localhost:port the stations with the given ids; with no ids, every
     * well-formed station id is a station.
     */
    public static StationServer start(int port, String... ids) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        StationServer server = new StationServer(socket,
                ids.length == 0 ? null : Collections.unmodifiableSet(new HashSet<>(Arrays.asList(ids))));
        server.pool.execute(server::acceptLoop);
        return server;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
        }
        for (Socket client : clients) {
            try {
                client.close();
            } catch (IOException e) {
            }
        }
        pool.shutdownNow();
        try {
            // The listening socket is released only once the accept thread has left accept().
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket client = serverSocket.accept();
                clients.add(client);
                pool.execute(() -> serve(client));
            } catch (IOException e) {
                // Closed by stop().
            }
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String request = in.readLine();
            boolean wantsMetadata = false;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                wantsMetadata |= line.replace(" ", "").equalsIgnoreCase("icy-metadata:1");
            }
            String[] parts = request == null ? new String[0] : request.split(" ");
            String path = parts.length > 1 ? parts[1].replaceFirst("\\?.*", "") : "";
            Matcher m = PATH.matcher(path);
            OutputStream out = socket.getOutputStream();
            if (!m.matches() || (ids != null && !ids.contains(m.group(1)))) {
                respond(out, "404 Not Found", "text/plain", "No such station\n");
                return;
            }
            Station station = Station.of(m.group(1));
            String streamUrl = "http://localhost:" + getPort() + "/" + station.id + "/stream";
            switch (m.group(2)) {
                case ".pls":
                    respond(out, "200 OK", "audio/x-scpls", "[playlist]\nNumberOfEntries=1\nFile1=" + streamUrl
                            + "\nTitle1=" + station.name + "\nLength1=-1\nVersion=2\n");
                    break;
                case ".m3u":
                    respond(out, "200 OK", "audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1," + station.name + "\n" + streamUrl + "\n");
                    break;
                case "/7.html":
                    respond(out, "200 OK", "text/html", "<html><body>" + station.listeners + ",1," + station.peakListeners
                            + "," + station.maxListeners + "," + station.uniqueListeners + "," + station.bitrate
                            + "</body></html>");
                    break;
                default:
                    stream(out, station, wantsMetadata);
            }
        } catch (IOException | InterruptedException e) {
            // The client hung up, or the server stopped.
        } finally {
            clients.remove(client);
        }
    }

    private static void respond(OutputStream out, String status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    /** Streams until the client hangs up, paced at the station's bitrate. */
    private static void stream(OutputStream out, Station station, boolean withMetadata)
            throws IOException, InterruptedException {
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: " + station.name + "\r\nicy-br: "
                + station.bitrate + "\r\n" + (withMetadata ? "icy-metaint: " + METAINT + "\r\n" : "")
                + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        byte[] frame = silentFrame(station.bitrate);
        byte[] text = ("StreamTitle='" + station.title + "';").getBytes(StandardCharsets.ISO_8859_1);
        // The length byte counts 16-byte units; the text is padded with at least one zero byte.
        byte[] block = new byte[1 + (text.length / 16 + 1) * 16];
        block[0] = (byte) (text.length / 16 + 1);
        System.arraycopy(text, 0, block, 1, text.length);
        byte[] audio = new byte[METAINT];
        int pos = 0;
        while (true) {
            for (int i = 0; i < METAINT; i++, pos = (pos + 1) % frame.length) {
                audio[i] = frame[pos];
            }
            out.write(audio);
            if (withMetadata) {
                out.write(block);
            }
            out.flush();
            Thread.sleep(METAINT * 8L / station.bitrate);
        }
    }

    /** One MPEG-1 Layer III frame, 44.1 kHz mono, whose zero side info and data decode to silence. */
    private static byte[] silentFrame(int kbps) {
        byte[] frame = new byte[144 * kbps * 1000 / 44100];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) (Arrays.binarySearch(MP3_BITRATES, kbps) << 4);
        frame[3] = (byte) 0xC0;
        return frame;
    }
}
