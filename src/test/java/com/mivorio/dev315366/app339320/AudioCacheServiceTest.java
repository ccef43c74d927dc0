/*
 * Exercises AudioCacheService against a local JDK HttpServer. A download request marks the URI
 * QUEUED and starts FileDownloader, whose onHandleIntent the tests run by hand on this thread; the
 * service's state, cache file and broadcasts are then checked. The server returns the same bytes
 * for every path, labelled text/html for .html paths and audio/mpeg otherwise, so a page served in
 * place of audio can be tested. A third test shows entries surviving from one service to another
 * through AudioCacheLoader and AudioCacheSaver runs, which the service starts and the test runs
 * directly.
 */
package com.mivorio.dev315366.app339320;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Bytes served for every request. Only the Content-Type tells audio from a page, and a
     * finished download is compared against this array.
     */
    private static final byte[] AUDIO = "ID3 not really an mp3, but bytes to keep".getBytes();

    private HttpServer server;
    private String base;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base so tests do not
        // depend on a fixed one.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            boolean page = exchange.getRequestURI().getPath().endsWith(".html");
            exchange.getResponseHeaders().add("Content-Type", page ? "text/html" : "audio/mpeg");
            // The declared length matches the body written below, so the client receives a
            // complete response.
            exchange.sendResponseHeaders(200, AUDIO.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(AUDIO);
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort() + "/";
        app = RuntimeEnvironment.getApplication();
        // Marks external storage as mounted before any service is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private AudioCacheService start(Intent intent) {
        // Builds the service with the intent, runs one start command with start id 1, and returns
        // the instance so tests can query it.
        return Robolectric.buildService(AudioCacheService.class, intent).create().startCommand(0, 1).get();
    }

    /** Runs the downloader on the intent the cache service started, then delivers its broadcasts. */
    private void runDownloader() {
        // The service only asks for FileDownloader to start; Robolectric records that request, and
        // the test takes it as the next started service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FileDownloader.class.getName(), started.getComponent().getClassName());
        // onHandleIntent runs directly on this thread, so the download has finished before the
        // main looper is idled to deliver its broadcasts.
        Robolectric.buildService(FileDownloader.class, started).create().get().onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsIntoTheCacheThenDeletes() throws Exception {
        String uri = base + "show/episode1.mp3";
        AudioCacheService service = start(new Intent(AudioCacheService.ACTION_DOWNLOAD)
                .putExtra(AudioCacheService.EXTRA_FROM_URI, uri));
        // Right after the start command the URI is QUEUED, before any bytes are fetched.
        assertEquals(CacheState.QUEUED, service.getStatus(uri));
        runDownloader();

        File file = new File(service.getCacheFilePath(uri));
        assertTrue(service.isCached(uri));
        assertEquals(CacheState.DOWNLOADED, service.get(uri).getState());
        assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
        assertEquals(AudioCacheService.BROADCAST_DOWNLOADED, lastBroadcast().getAction());

        service.onStartCommand(new Intent(AudioCacheService.ACTION_DELETE)
                .putExtra(AudioCacheService.EXTRA_FROM_URI, uri), 0, 2);
        // Deletion is not finished when onStartCommand returns. The loop therefore polls up to 200
        // times at 10 ms, about two seconds in all, idling the main looper each time.
        for (int i = 0; i < 200 && service.isCached(uri); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(service.isCached(uri));
        assertFalse(file.exists());
        // After a delete the URI's status goes back to READY.
        assertEquals(CacheState.READY, service.getStatus(uri));
        assertEquals(AudioCacheService.BROADCAST_DELETED, lastBroadcast().getAction());
    }

    @Test
    public void refusesAPageServedInsteadOfAudio() {
        // A path ending in .html makes the server answer with text/html. The service must reject
        // it: the URI is not cached, its status is ERROR, and no file is left at getPath.
        String uri = base + "missing.html";
        AudioCacheService service = start(new Intent(AudioCacheService.ACTION_DOWNLOAD)
                .putExtra(AudioCacheService.EXTRA_FROM_URI, uri));
        runDownloader();

        assertFalse(service.isCached(uri));
        assertEquals(CacheState.ERROR, service.getStatus(uri));
        assertFalse(new File(service.getPath(uri)).exists());
        assertEquals(AudioCacheService.BROADCAST_ERROR, lastBroadcast().getAction());
    }

    @Test
    public void keepsTheEntriesInTheCacheFileAcrossServices() {
        String uri = base + "kept.mp3";
        // Built without an intent, so no download starts. loadCache starts AudioCacheLoader for
        // the named file, and runService then runs it.
        AudioCacheService first = Robolectric.buildService(AudioCacheService.class).create().get();
        first.loadCache("Radio56873_cache.dat");
        runService(AudioCacheLoader.class);
        first.setCached(uri, true);
        first.setPath(uri, "/sdcard/kept.mp3");
        // onDestroy is what starts AudioCacheSaver, so the entries set above reach the file only
        // when runService runs the saver.
        first.onDestroy();
        runService(AudioCacheSaver.class);

        // A fresh instance has only the file to go on, so its cached flag and path must come from
        // what the saver wrote.
        AudioCacheService second = Robolectric.buildService(AudioCacheService.class).create().get();
        second.loadCache("Radio56873_cache.dat");
        runService(AudioCacheLoader.class);
        assertTrue(second.isCached(uri));
        assertEquals("/sdcard/kept.mp3", second.getCachedFilePath(uri));
    }

    /**
     * Takes the next started service and checks it is of the given type. It then runs that
     * service's onHandleIntent on this thread and idles the main looper. Any type other than the
     * loader takes the saver branch.
     */
    private void runService(Class<? extends android.app.IntentService> type) {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), started.getComponent().getClassName());
        if (type == AudioCacheLoader.class) {
            Robolectric.buildService(AudioCacheLoader.class, started).create().get().onHandleIntent(started);
        } else {
            Robolectric.buildService(AudioCacheSaver.class, started).create().get().onHandleIntent(started);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans from the newest broadcast backwards for the last cache broadcast that is not a
     * STATUS_CHANGE. This lets result broadcasts be checked even when status updates came after
     * them. Returns null if there is none.
     */
    private Intent lastBroadcast() {
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).getAction().startsWith("com.mivorio.dev315366.app339320.AudioCache.broadcast.")
                    && !sent.get(i).getAction().endsWith("STATUS_CHANGE")) {
                return sent.get(i);
            }
        }
        return null;
    }
}
