/*
 * Fetches the station name and current title of an ICY audio stream on an AsyncTask background
 * thread. fetchMetadata connects with in-band metadata requested and takes the station name from
 * icy-name. It gets the audio byte interval from icy-metaint, or from header text scanned in the
 * body, then skips that many bytes and reads the first metadata block, which parseStreamTitle
 * splits into key/value pairs. onPostExecute hands title and station name to the listener unless
 * the task was cancelled or the listener cleared.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class IcyMetadataTask extends AsyncTask {
    private long startTime;
    private boolean aborted;
    private String url;
    private MetadataListener2 listener;
    private long metadataReadTime;
    /**
     * Time limit in milliseconds for scanning the body for the metaint header.
     */
    private long timeoutMs;

    public IcyMetadataTask(MetadataListener2 listener, long timeoutMs) {
        aborted = false;
        this.listener = listener;
        this.timeoutMs = timeoutMs;
    }

    StreamMetadata2 fetchMetadata(String... args) {
        StreamMetadata2 metadata = new StreamMetadata2();
        InputStream mStream = null;

        try {
            url = args[0];
            startTime = System.currentTimeMillis();
            URLConnection conn = new URL(url).openConnection();
            // Asks the server to interleave metadata blocks into the audio; icy-metaint then
            // reports how often they occur.
            conn.setRequestProperty("Icy-MetaData", "1");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Accept", "*/*");
            conn.connect();
            Map<String, List<String>> headers = conn.getHeaderFields();
            mStream = new BufferedInputStream(conn.getInputStream());
            int metaint;
            if (headers.containsKey("icy-name")) {
                metadata.stationName = headers.get("icy-name").get(0);
            }

            if (headers.containsKey("icy-metaint")) {
                String metaInt = headers.get("icy-metaint").get(0);
                metaint = Integer.parseInt(metaInt);
            } else {
                metaint = -1;
                List headerValues1 = new ArrayList(
                        M3uPlaylist.CONTENT_TYPES.size() + PlsPlaylist.CONTENT_TYPES.size()
                                + AsxPlaylist.CONTENT_TYPES.size() + XspfPlaylist.CONTENT_TYPES.size());
                headerValues1.addAll(M3uPlaylist.CONTENT_TYPES);
                headerValues1.addAll(PlsPlaylist.CONTENT_TYPES);
                headerValues1.addAll(AsxPlaylist.CONTENT_TYPES);
                headerValues1.addAll(XspfPlaylist.CONTENT_TYPES);
                // A playlist content type means the body is a playlist rather than audio, so there
                // is no metadata block; only a station name already read is returned.
                if (ConnectionUtils.hasContentType(conn, headerValues1)) {
                    aborted = true;
                    return metadata;
                }

                // The metaint header may be in the body when the server answers with a raw ICY response
                CharRingBuffer buf = new CharRingBuffer(4096);
                long startScanTime = System.currentTimeMillis();
                int index = 0;
                int b;

                // Reads one byte at a time until the blank line that ends the headers, end of
                // stream, or cancellation.
                while ((b = mStream.read()) != -1) {
                    buf.append((char) b);
                    if (buf.endsWith("\r\n\r\n")) {
                        break;
                    }

                    if (isCancelled()) {
                        return metadata;
                    }

                    // The clock is read only once per 32769 bytes rather than on every byte; a
                    // negative elapsed time also counts as a timeout.
                    if (index > 32768) {
                        index = 0;
                        long t = System.currentTimeMillis() - startScanTime;
                        if (t < 0 || t >= timeoutMs) {
                            aborted = true;
                            return metadata;
                        }
                    } else {
                        ++index;
                    }
                }

                // The leading CRLF means the header must follow another line, such as the status
                // line; group 2 holds the value.
                Pattern metaint1 = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
                Matcher match = metaint1.matcher(buf.toString());
                if (match.find()) {
                    metaint = Integer.parseInt(match.group(2));
                }
            }

            if (metaint == -1) {
                aborted = true;
                return metadata;
            }

            metadataReadTime = System.currentTimeMillis();
            StringBuilder metaData = new StringBuilder(4080);
            // len starts at 4080 so the break test below cannot fire before the length byte at
            // count metaint + 1 sets the real size.
            int len = 4080;
            int count = 0;
            int read;

            // Skip the audio bytes, then read the length byte and the metadata block after it
            while ((read = mStream.read()) != -1) {
                ++count;
                // Example: metaint 16000 and length byte 2 give len 32; bytes 16002 to 16033 form
                // the block, and the loop stops at 16033.
                if (count == metaint + 1) {
                    len = read * 16;
                }

                // Zero bytes pad the block and are dropped. The last byte of the block is
                // appended.
                if (count > metaint + 1 && count <= metaint + 1 + len && read != 0) {
                    metaData.append((char) read);
                }

                // A length byte of 0 makes len 0, so the loop stops right after it and the title
                // stays empty.
                if ((count > metaint + len) || isCancelled()) {
                    break;
                }
            }

            Map streamInfo = parseStreamTitle(metaData.toString());
            if (streamInfo.containsKey("StreamTitle")) {
                metadata.title = (String) streamInfo.get("StreamTitle");
                metadata.title = metadata.title.trim();
            }
        } catch (MalformedURLException e) {

        } catch (IOException e) {

        } finally {
            if (mStream != null) {
                try {
                    mStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return metadata;
    }

    /**
     * Splits on ';' and keeps parts of the form key='value'; "StreamTitle='A - B';StreamUrl='';"
     * gives StreamTitle "A - B" and StreamUrl "". A ';' inside a value splits that pair and it is
     * lost.
     */
    private static Map parseStreamTitle(String metaString) {
        Map data = new HashMap();
        String metas[] = metaString.split(";");

        Pattern pattern = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");
        for (int j = 0; j < metas.length; ++j) {
            Matcher m = pattern.matcher(metas[j]);
            if (m.find()) {
                data.put(m.group(1), m.group(2));
            }
        }

        return data;
    }

    /**
     * Detaches the listener without cancelling; onPostExecute then drops the fetched result.
     */
    public final void clearListener() {
        listener = null;
    }

    /**
     * Returns "" before a run starts and after cancellation.
     */
    public final String getUrl() {
        return url != null ? url : "";
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fetchMetadata((String[]) params);
    }

    @Override
    protected final void onCancelled() {
        listener = null;
        url = "";
        metadataReadTime = 0L;
    }

    @Override
    protected final void onPostExecute(Object result1) {
        StreamMetadata2 result = (StreamMetadata2) result1;
        if (!isCancelled() && listener != null) {
            if (result != null) {
                listener.onMetadata(result.title, result.stationName);
            } else {
                listener.onMetadata("", "");
            }
        }
    }
}
