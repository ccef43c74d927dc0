package com.mivorio.dev315366.app339320;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import java.io.IOException;

/**
 * Wraps one android.media.MediaPlayer for one source: it remembers whether the source is prepared
 * and whether it can seek, and hands the player's events on to the audio service until it is
 * released.
 */
final class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	private final MediaPlayer mediaPlayer;
	private final AudioService service;
	private boolean prepared;
	private boolean seekable;
	private boolean released;

	AudioPlayer(Context context, AudioService service) {
		this.service = service;
		mediaPlayer = new MediaPlayer();
		// Keeps the CPU awake while playing with the screen off
		mediaPlayer.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		// Source type and listeners are set in the constructor, before any data source is opened.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
	}

	/**
	 * Opens a URL (a live stream when live is true, which cannot seek) and starts preparing it.
	 */
	void open(String url, boolean live) throws IOException {
		mediaPlayer.setDataSource(url);
		// A live stream never seeks. Any other URL counts as seekable once prepared.
		seekable = !live;
		mediaPlayer.prepareAsync();
	}

	/**
	 * Opens a file from the app's assets and starts preparing it.
	 */
	void open(AssetFileDescriptor fd) throws IOException {
		try {
			mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
		} finally {
			// The descriptor is closed even when setDataSource throws. The player allows this once
			// the call returns, and the caller must not use fd afterwards.
			fd.close();
		}
		seekable = true;
		mediaPlayer.prepareAsync();
	}

	// An event that was queued before the release is for a source the service has left.
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (!released) {
			prepared = true;
			service.onPrepared(mp);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (!released) {
			service.onCompletion(mp);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// After release, true marks the error handled, so MediaPlayer does not go on to call
		// onCompletion.
		return released || service.onError(mp, what, extra);
	}

	boolean isPrepared() {
		return prepared;
	}

	boolean supports(PlayerCommand command) {
		switch (command) {
			case SEEK_TO:
				// SEEK_TO is the only command ever supported, and only for a prepared, non-live
				// source.
				return prepared && seekable;
			default:
				return false;
		}
	}

	void start() {
		mediaPlayer.start();
	}

	void pause() {
		mediaPlayer.pause();
	}

	boolean isPlaying() {
		// Before preparation this answers false without asking the player.
		return prepared && mediaPlayer.isPlaying();
	}

	void seekTo(int msec) {
		mediaPlayer.seekTo(msec);
	}

	void setVolume(float volume) {
		mediaPlayer.setVolume(volume, volume);
	}

	/**
	 * @return the position in milliseconds, or -1 before the source is prepared.
	 */
	int getCurrentPosition() {
		// 90 seconds into the track gives 90000.
		return prepared ? mediaPlayer.getCurrentPosition() : -1;
	}

	void release() {
		// released is set first, so callbacks still queued are dropped. After this, calls on the
		// player throw IllegalStateException, so the object cannot be reused.
		released = true;
		prepared = false;
		mediaPlayer.release();
	}
}
