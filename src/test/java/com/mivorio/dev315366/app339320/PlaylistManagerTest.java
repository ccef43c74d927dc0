/*
 * Runs Radio56873_PlaylistManager's jobs by calling onHandleIntent directly, with a StationServer
 * answering for the expand jobs. Each test checks the broadcasts, the static status and the static
 * current playlist that a job leaves behind. setUp builds the service and sets a current playlist
 * with only a name. broadcasts reduces each broadcast to its action name, appends any STATUS extra
 * after a colon, and then clears them. The tests expand and save, load back while the file is
 * young enough, refuse the file when stale or missing, fail when the server lacks a playlist, and
 * show that a CANCEL sent through onStartCommand turns the next job into a cancelled error.
 */
package com.mivorio.dev315366.app339320;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import station.StationServer;

/** Radio56873_PlaylistManager's LOAD, EXPAND, SAVE and CANCEL jobs, against the station stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Prefix of the manager's action and broadcast names; extras use the different prefix on the
     * next line.
     */
    private static final String PREFIX = "com.mivorio.dev315366.app339320.Radio56873.PlaylistManager.";
    private static final String EXTRA = "com.mivorio.dev315366.app339320.PlaylistManager.extra.";
    /**
     * Name of the app-private file that the jobs save to and load from; app.deleteFile and
     * getFileStreamPath refer to the same name.
     */
    private static final String FILE = "Radio56873_playlist.json";

    private Application app;
    private StationServer server;
    private Radio56873_PlaylistManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = Robolectric.buildService(Radio56873_PlaylistManager.class).create().get();
        // The current playlist is static, so each test sets it again.
        Radio56873_PlaylistManager.setCurrentPlaylist(
                new PlaylistBuilder(app).setName("Radio56873/radio_playlist_339320_315366_56873").build());
    }

    @After
    public void tearDown() {
        if (server != null) {
            // Only tests that started a server stop one; the save and cancel tests never start it.
            server.stop();
        }
    }

    /**
     * EXPAND takes the string-array resource ids for files, titles, descriptions and track types,
     * plus the file name and the save-after flag. The flag is why a successful expand sends both
     * EXPANDED and SAVED.
     */
    private Intent expandIntent() {
        Intent intent = new Intent(PREFIX + "action.EXPAND");
        intent.putExtra(EXTRA + "FILES_RES_ID", R.array.Radio56873_track_files);
        intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio56873_track_titles);
        intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio56873_track_descriptions);
        intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio56873_track_types);
        intent.putExtra(EXTRA + "FILENAME", FILE);
        intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        return intent;
    }

    /**
     * LOAD refuses a file older than maxAge milliseconds. For example, 60000 accepts a file just
     * written, while 5 refuses one after the 20 ms sleep below.
     */
    private Intent loadIntent(long maxAge) {
        return new Intent(PREFIX + "action.LOAD").putExtra(EXTRA + "FILENAME", FILE)
                .putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    /** The manager's broadcasts since the last call, by action name after "broadcast.". */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // For example, PREFIX + "broadcast.ERROR" with STATUS ERROR_EXPANDING becomes
            // "ERROR:ERROR_EXPANDING". Without a STATUS extra, only the name remains.
            actions.add(intent.getAction().replace(PREFIX + "broadcast.", "")
                    + (intent.hasExtra(EXTRA + "STATUS") ? ":" + intent.getStringExtra(EXTRA + "STATUS") : ""));
        }
        shadowOf(app).clearBroadcastIntents();
        return actions;
    }

    private static List<String> uris(Playlist playlist) {
        List<String> uris = new ArrayList<String>();
        for (AudioItem item : playlist.getTracks()) {
            // Each item becomes its URI followed by its source type, so both are compared
            // together.
            uris.add(item.getUri() + " " + item.getSourceType());
        }
        return uris;
    }

    @Test
    public void expandsSavesAndLoadsBackWhileYoungEnough() throws Exception {
        server = StationServer.start(StationServer.port());
        manager.onHandleIntent(expandIntent());
        assertEquals(List.of("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), broadcasts());
        assertEquals(PlaylistStatus.SAVED, Radio56873_PlaylistManager.getStatus(app));
        List<String> expected = List.of("http://localhost:8931/56873-1/stream STREAM",
                "http://localhost:8931/56873-2/stream STREAM", "http://localhost:8931/56873-3/stream STREAM");
        assertEquals(expected, uris(Radio56873_PlaylistManager.getCurrentPlaylist()));

        // Clearing the current playlist means whatever is checked next can only have come from
        // LOAD.
        Radio56873_PlaylistManager.setCurrentPlaylist(null);
        manager.onHandleIntent(loadIntent(60000L));
        assertEquals(List.of("PLAYLIST_LOADED"), broadcasts());
        assertEquals(PlaylistStatus.FRESH, Radio56873_PlaylistManager.getStatus(app));
        Playlist loaded = Radio56873_PlaylistManager.getCurrentPlaylist();
        assertEquals(expected, uris(loaded));
        // Titles come back from the file too, not only the URIs.
        assertEquals("Station 56873-2", loaded.getItem(1).getTitle());

        // Sleeping 20 ms makes the file older than the 5 ms limit of the next load.
        Thread.sleep(20);
        manager.onHandleIntent(loadIntent(5L));
        assertEquals(List.of("PLAYLIST_NOT_LOADED:STALE"), broadcasts());
        assertEquals(PlaylistStatus.STALE, Radio56873_PlaylistManager.getStatus(app));

        // With the file gone, even a generous age limit gives NOT_FOUND.
        app.deleteFile(FILE);
        manager.onHandleIntent(loadIntent(60000L));
        assertEquals(List.of("PLAYLIST_NOT_LOADED:NOT_FOUND"), broadcasts());
    }

    @Test
    public void playlistFileTheStationDoesNotServeIsAnExpandError() throws Exception {
        // The server is started with only 56873-1 and 56873-3, so the playlist for 56873-2 is not
        // served.
        server = StationServer.start(StationServer.port(), "56873-1", "56873-3");
        manager.onHandleIntent(expandIntent());
        assertEquals(List.of("ERROR:ERROR_EXPANDING"), broadcasts());
        assertEquals(PlaylistStatus.ERROR_EXPANDING, Radio56873_PlaylistManager.getStatus(app));
        // A failed expand saves nothing, even though SAVE_AFTER_EXPANDING is set.
        assertFalse(app.getFileStreamPath(FILE).exists());
    }

    @Test
    public void saveWritesTheCurrentPlaylistAndCancelStopsTheNextLoad() {
        // SAVE writes whatever playlist is current, here the one from setUp, and needs no server.
        manager.onHandleIntent(new Intent(PREFIX + "action.SAVE").putExtra(EXTRA + "FILENAME", FILE));
        assertEquals(List.of("PLAYLIST_SAVED"), broadcasts());

        // CANCEL is sent through onStartCommand rather than onHandleIntent. The LOAD handled after
        // it then ends as CANCELLED_LOADING instead of loading.
        manager.onStartCommand(new Intent(PREFIX + "action.CANCEL"), 0, 1);
        manager.onHandleIntent(loadIntent(60000L));
        assertEquals(List.of("ERROR:CANCELLED_LOADING"), broadcasts());
        assertEquals(PlaylistStatus.CANCELLED_LOADING, Radio56873_PlaylistManager.getStatus(app));
    }

    @Test
    public void expandAfterCancelIsReportedOnceAsCancelled() {
        manager.onStartCommand(new Intent(PREFIX + "action.CANCEL"), 0, 1);
        manager.onHandleIntent(expandIntent());
        // The expand after a cancel sends a single ERROR broadcast, and neither EXPANDED nor
        // SAVED.
        assertEquals(List.of("ERROR:CANCELLED_EXPANDING"), broadcasts());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Radio56873_PlaylistManager.getStatus(app));
    }
}
