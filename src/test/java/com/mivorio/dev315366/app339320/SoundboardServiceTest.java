package com.mivorio.dev315366.app339320;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Sends soundboard actions to SoundboardService as its intents would, over a two-sound playlist
 * backed by Robolectric's fake media player. Each send passes one action to onStartCommand and
 * idles the main looper, and playFor advances that looper's clock, which moves the fake player's
 * position. The tests check that PLAY on a playing sound restarts it, while PLAY on a paused sound
 * resumes where it stopped. They also trace the other actions through pause, rewind, skip and
 * stop.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {
	/**
	 * Action names are appended to this prefix, so send("PLAY") sends the prefix followed by PLAY.
	 */
	private static final String ACTION = "com.mivorio.dev315366.app339320.soundboard.action.";

	private SoundboardService service;
	private Playlist sounds;

	@Before
	public void setUp() {
		sounds = new Playlist("sounds", "Sounds", null, null, null, null, Arrays.asList(sound("bell"), sound("horn")));
		service = Robolectric.setupService(SoundboardService.class);
		service.setPlaylist(sounds);
	}

	private static AudioItem sound(String name) {
		String url = "http://localhost/" + name + ".ogg";
		// Registers an 8000 ms duration with no preparation delay, so the fake player can prepare
		// this URL at once and play 3000 ms into it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(8000, 0));
		return new AudioItem(name, url, null, SourceType.FILE);
	}

	private void send(String action) {
		// Called directly with start id 1 instead of going through startService; the idle that
		// follows runs any work the action posted to the main looper.
		service.onStartCommand(new Intent(ACTION + action, null, service, SoundboardService.class), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void playFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void aPlayingSoundStartsAgainOnPlay() {
		// Index 0 is bell, and setUp has already given the service this playlist.
		sounds.setCurrentIndex(0);
		send("PLAY");
		assertTrue(service.isPlaying());
		playFor(3000);
		assertEquals(3000, service.getPosition());

		send("PLAY");
		assertTrue(service.isPlaying());
		assertEquals(0, service.getPosition());
		assertEquals("bell", service.getTrackTitle());
	}

	@Test
	public void itsActionsDriveThePlayer() {
		sounds.setCurrentIndex(0);
		send("PLAY");
		playFor(2000);

		send("PAUSE");
		assertTrue(service.isPaused());
		send("PLAY_IF_PAUSED");
		assertTrue(service.isPlaying());
		send("PAUSE_IF_PLAYING");
		assertTrue(service.isPaused());
		send("PAUSE_IF_PLAYING");
		assertTrue(service.isPaused());
		send("PLAY");
		assertTrue(service.isPlaying());
		// Playback resumes at 2000 rather than restarting, because the sound was paused and not
		// playing.
		assertEquals(2000, service.getPosition());

		send("REWIND");
		assertEquals(0, service.getPosition());

		// Skip moves from bell at index 0 to horn at index 1 and keeps playing.
		send("SKIP");
		assertEquals("horn", service.getTrackTitle());
		assertTrue(service.isPlaying());

		send("STOP");
		assertTrue(service.isStopped());
		send("PLAY_IF_PAUSED");
		// PLAY_IF_PAUSED does not start a stopped sound.
		assertTrue(service.isStopped());
		// The soundboard keeps no bookmarks and does not stop itself.
		assertFalse(shadowOf(service).isStoppedBySelf());
	}
}
