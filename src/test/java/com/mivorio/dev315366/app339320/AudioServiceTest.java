/*
 * Drives AudioService through the intents a section sends, using Robolectric's ShadowMediaPlayer
 * for playback and its main looper for time. setUp registers three items with 10-second media,
 * keeps every created player's shadow in order, binds to get the service and turns auto play off.
 * send delivers one action and idles the looper; broadcasts turns the app's broadcasts into short
 * labels and clears them; finishTrack runs the clock past an item's end. The tests cover play,
 * pause, next, previous and stop, repeat and shuffle on completion, errors on open and during
 * prepare, and where a stopped file resumes.
 */
package com.mivorio.dev315366.app339320;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	/**
	 * Length every test item reports, in ms; finishTrack idles 1 ms past it so that completion
	 * fires.
	 */
	private static final int LENGTH_MS = 10000;

	private Application app;
	private AudioService service;
	private Playlist playlist;
	/**
	 * Shadows of each MediaPlayer created, in creation order, so players.get(n) is the player
	 * created n-th, counting from 0.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		playlist = new Playlist("rock", "Rock", null, null, null, null, Arrays.asList(
				item("One", SourceType.STREAM), item("Two", SourceType.FILE), item("Three", SourceType.FILE)));
		// The create listener fills the players list. It is static state of ShadowMediaPlayer and
		// is set again by each setUp.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// A section binds with the START action and gets the service from the binder.
		AudioService created = Robolectric.setupService(AudioService.class);
		Intent bind = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, app, AudioService.class);
		service = (AudioService) ((ServiceBinder) created.onBind(bind)).getService();
		service.setPlaylist(playlist);
		service.reset();
		// Auto play is switched off after the playlist is set, so nothing plays until a test sends
		// an action.
		service.setAutoPlay(false);
	}

	private static AudioItem item(String title, SourceType type) {
		String url = "http://localhost/" + title.toLowerCase() + ".mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(LENGTH_MS, 0));
		return new AudioItem(title, url, null, type);
	}

	private void send(String action, int index) {
		Intent intent = new Intent(action, null, app, service.getClass());
		// A negative index means no TRACK_INDEX extra is added, which is how pause, next, previous
		// and stop are sent.
		if (index >= 0) {
			intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", index);
		}
		// onStartCommand is called directly with start id 1. The main looper is then idled so that
		// preparing and the broadcasts posted to it run.
		service.onStartCommand(intent, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The broadcasts sent since the last call, as "state:", "text:", "track" and "error:" entries. */
	private List<String> broadcasts() {
		List<String> events = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			String action = intent.getAction();
			if (action.endsWith(".STATE_CHANGED")) {
				events.add("state:" + intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE"));
			} else if (action.endsWith(".NOW_PLAYING_TEXT_CHANGED")) {
				events.add("text:" + intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT"));
			} else if (action.endsWith(".TRACK_CHANGED")) {
				events.add("track");
			} else if (action.endsWith(".ERROR")) {
				events.add("error:" + intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE"));
			}
		}
		// Clearing makes each call return only what was sent since the previous call.
		shadowOf(app).clearBroadcastIntents();
		return events;
	}

	private void finishTrack() {
		// Idles the clock for LENGTH_MS + 1 = 10001 ms, just past the item's end, so completion
		// handling runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH_MS + 1));
	}

	@Test
	public void playsTheStationAndAnnouncesIt() {
		send(service.getPlayAction(), 0);

		// A track change comes first, then Preparing, then the now-playing text, then Playing.
		assertEquals(Arrays.asList("track", "state:Preparing", "text:One", "state:Playing"), broadcasts());
		assertTrue(service.isPlaying());
		assertEquals(PlayerState.Playing, playlist.getPlayerState());
		assertEquals("One", service.getNowPlayingText());
		// Item One was built as a STREAM, so isStreaming is true.
		assertTrue(service.isStreaming());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertEquals(DataSource.toDataSource("http://localhost/one.mp3"), players.get(0).getDataSource());
		assertNotNull(shadowOf(service).getLastForegroundNotification());

		// While it plays, the position goes out each second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(service.isTimerActive());
		// Earlier broadcasts were cleared, so get(0) is the position broadcast sent after one
		// second.
		Intent position = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED", position.getAction());
		assertEquals(1000, position.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", -1));
	}

	@Test
	public void pauseResumeNextPreviousAndStop() {
		send(service.getPlayAction(), 0);
		broadcasts();

		send(service.getPauseAction(), -1);
		assertEquals(Arrays.asList("state:Paused"), broadcasts());
		assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
		// Pausing ends the foreground state, while the player is kept in PAUSED rather than
		// released.
		assertTrue(shadowOf(service).isForegroundStopped());

		// Play on the paused item goes on with the same player.
		send(service.getPlayAction(), 0);
		assertEquals(Arrays.asList("state:Playing"), broadcasts());
		// Still one player, so resuming reuses the paused one instead of creating a new one.
		assertEquals(1, players.size());

		send(service.getNextAction(), -1);
		assertEquals("Two", service.getCurrentItem().getTitle());
		assertEquals(1, playlist.getCurrentIndex());
		// Next releases the first player, which reaches END, and plays item Two on a new player.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertTrue(service.isPlaying());

		send(service.getPreviousAction(), -1);
		assertEquals("One", service.getCurrentItem().getTitle());
		broadcasts();

		send(service.getStopAction(), -1);
		assertEquals(Arrays.asList("state:Stopped"), broadcasts());
		assertFalse(service.hasCurrentTrack());
		// After stop there is no current track and getPosition reports -1.
		assertEquals(-1, service.getPosition());
		// players.get(2) is the third player: one for One, one for Two, then one for One again
		// after previous. Stop releases it.
		assertEquals(ShadowMediaPlayer.State.END, players.get(2).getState());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void repeatModeAndShuffleChooseWhatPlaysNext() {
		service.setRepeatMode(RepeatMode.ONE_TRACK);
		send(service.getPlayAction(), 1);
		// Under ONE_TRACK, when Two (index 1) ends it plays again, on a second player.
		finishTrack();
		assertEquals("Two", service.getCurrentItem().getTitle());
		assertEquals(2, players.size());

		// Past the last item: ALL_TRACKS wraps round, OFF stops.
		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		// From index 2, the last of three items, ALL_TRACKS wraps completion round to index 0.
		send(service.getPlayAction(), 2);
		finishTrack();
		assertEquals("One", service.getCurrentItem().getTitle());

		service.setRepeatMode(RepeatMode.OFF);
		send(service.getPlayAction(), 2);
		finishTrack();
		// Under OFF at the last item, completion stops the service instead of moving on.
		assertTrue(service.isStopped());

		// An item that ended starts again from its beginning; shuffle goes on even from the last item.
		service.setPlaylistMode(PlaylistMode.SHUFFLE);
		send(service.getPlayAction(), 2);
		assertEquals(0, service.getPosition());
		finishTrack();
		assertTrue(service.isPlaying());
		// Shuffle picks an item other than the current one, so the next index is 0 or 1.
		assertTrue(playlist.getCurrentIndex() < 2);
	}

	@Test
	public void aStreamThatFailsEndsInAnError() throws Exception {
		send(service.getPlayAction(), 0);
		broadcasts();
		// The next stream cannot even be opened.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://localhost/two.mp3"), new IOException("refused"));
		send(service.getNextAction(), -1);
		// A failure to open gives Stopped, then an error message naming the item's title.
		assertEquals(Arrays.asList("state:Stopped", "error:Could not play Two."), broadcasts());
		assertTrue(service.isStopped());

		// This one fails while it prepares.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost/three.mp3"),
				new ShadowMediaPlayer.MediaInfo(LENGTH_MS, 500));
		// Three now takes 500 ms to prepare and the looper is only idled, not advanced, so the
		// service is still preparing when the error is raised.
		send(service.getPlayAction(), 2);
		assertTrue(service.isPreparing());
		players.get(players.size() - 1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		List<String> events = broadcasts();
		// Only the last two events are checked; the events before them come from starting item
		// Three.
		assertEquals(Arrays.asList("state:Stopped", "error:Could not play Three."), events.subList(events.size() - 2, events.size()));
		assertFalse(service.hasCurrentTrack());
	}

	@Test
	public void aFileGoesOnFromWhereItWasStoppedUntilRewound() {
		send(service.getPlayAction(), 1);
		// Item Two is a FILE; it plays for 3000 ms and is then stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		send(service.getStopAction(), -1);

		send(service.getPlayAction(), 1);
		// Playing item Two again resumes at the 3000 ms where it was stopped.
		assertEquals(3000, service.getPosition());

		// rewind sets the position to 0, so a later stop and play starts from the beginning.
		service.rewind();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, service.getPosition());
		send(service.getStopAction(), -1);
		send(service.getPlayAction(), 1);
		assertEquals(0, service.getPosition());
	}
}
