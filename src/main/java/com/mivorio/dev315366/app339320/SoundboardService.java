/*
 * Specialises AudioService for short sound effects. It supplies its own action strings and
 * notification ids, turns the lock-screen, bookmark, URL and track-change hooks into no-ops, and
 * sends each start intent to the matching playback method. Replaying a sound that is already
 * playing first seeks it back to the start, and a prepared player is marked Playing with its
 * notification updated before it starts.
 */
package com.mivorio.dev315366.app339320;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
	@Override
	public final String getPlayAction() {
		return "com.mivorio.dev315366.app339320.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction() {
		return "com.mivorio.dev315366.app339320.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction() {
		return "com.mivorio.dev315366.app339320.soundboard.action.STOP";
	}
	
	@Override
	public final String getSkipAction() {
		return "com.mivorio.dev315366.app339320.soundboard.action.SKIP";
	}
	
	@Override
	public final String getRewindAction() {
		return "com.mivorio.dev315366.app339320.soundboard.action.REWIND";
	}

	@Override
	protected final void setCurrentUrl(String url) {}

	@Override
	protected final void onTrackChanged() {}

	@Override
	final void play(Intent intent) {
		// a sound that is already playing starts again from the beginning
		if (playerState == PlayerState.Playing && player != null && player.supports(PlayerCommand.SEEK_TO)) {
			player.seekTo(0);
		}
		super.play(intent);
	}

	@Override
	protected final void updateLockScreen() {
	}
	
	@Override
	protected final void clearLockScreen() {
	}

	@Override
	protected final void onStopped() {}

	@Override
	protected final void saveBookmark(String id, long bookmark) {}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	/**
	 * The two ids differ, so the main and secondary notifications do not replace each other.
	 */
	@Override
	final int getNotificationId() {
		return 1;
	}

	@Override
	final int getSecondaryNotificationId() {
		return 2;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The state is set to Playing before startPlayer runs, so the notification built here
		// already reads as playing.
		setPlayerState(PlayerState.Playing);
		updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		startPlayer();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app339320.soundboard.action.PLAY".equals(action)) {
				play(intent);
			} else if ("com.mivorio.dev315366.app339320.soundboard.action.PAUSE".equals(action)) {
				pause(true);
			} else if ("com.mivorio.dev315366.app339320.soundboard.action.SKIP".equals(action)) {
				skip();
			} else if ("com.mivorio.dev315366.app339320.soundboard.action.STOP".equals(action)){
				stop();
			} else if ("com.mivorio.dev315366.app339320.soundboard.action.REWIND".equals(action)) {
				rewind();
			} else if ("com.mivorio.dev315366.app339320.soundboard.action.URL".equals(action)) {
				openUrl(intent);
			} else if ("com.mivorio.dev315366.app339320.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
				pauseIfPlaying();
			} else if ("com.mivorio.dev315366.app339320.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
				playIfPaused(intent);
			}
		}
		// Unknown actions are ignored; START_NOT_STICKY means the system does not recreate the
		// service with a null intent after killing it.
		return Service.START_NOT_STICKY;
	}

	@Override
	final void requestAudioFocus() {
		// Focus is requested only when it is not already held, and focusState changes only if the
		// helper grants the request for the music stream, so a refused request leaves it as it
		// was.
		if (focusState != FocusState.Focused && focusHelper != null &&
				focusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
			focusState = FocusState.Focused;
		}
	}
}
