/*
 * Requests long-term audio focus from AudioManager and turns the system's focus changes into
 * FocusState values passed to AudioService.onFocusChanged.
 */
package com.mivorio.dev315366.app339320;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks the system for the audio focus and passes its changes on to the audio service.
 */
final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private final AudioManager audioManager;
	private final AudioService service;

	AudioFocusHelper(Context context, AudioService service) {
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.service = service;
	}

	/**
	 * @return true if the focus was granted.
	 */
	boolean requestFocus(int streamType) {
		// Registers this object as the listener. abandonFocus passes the same object, which is
		// what releases this request.
		return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN)
				== AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	void abandonFocus() {
		audioManager.abandonAudioFocus(this);
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Permanent and transient losses both become NoFocusNoDuck, and a duckable loss becomes
		// NoFocusCanDuck; any other code is ignored.
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				service.onFocusChanged(FocusState.Focused);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				service.onFocusChanged(FocusState.NoFocusCanDuck);
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				service.onFocusChanged(FocusState.NoFocusNoDuck);
				break;
			default:
				break;
		}
	}
}
