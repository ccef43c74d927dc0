/*
 * Reacts to playback broadcasts from the audio service and mirrors them in the owning Radio56887
 * screen. State changes switch the play and pause buttons, the progress ticker, the seek bar and
 * the time text. Position updates move the seek bar and the time, and now-playing text and error
 * messages replace the track title. Every action is dropped unless isPlayingThisPlaylist is true.
 * The receiver works only through Radio56887's package-visible fields and static helpers, and it
 * relies on the activity registering it in onStart and unregistering it in onStop.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio56887$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views are updated; set once by the constructor.
	 */
	final Radio56887 radio;

	public Radio56887$AudioServiceReceiver(Radio56887 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		// Broadcasts about a different playlist are ignored, so the controls keep describing the
		// list shown on this screen.
		if (this.radio.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
				final String stateName = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
				
				// Enum.valueOf throws IllegalArgumentException if the STATE extra names no
				// PlayerState constant, and NullPointerException if the extra is absent.
				switch (PlayerState.valueOf(stateName)) {
					case Playing:
						Radio56887.isSeekEnabled();
						Radio56887.isTimeDisplayEnabled();
						this.radio.refreshPlaybackUi();
						Radio56887.updatePlaybackButtonsFor(this.radio, true);
						// stopProgressTicker also makes the time view visible again; the Paused
						// case below is the only one that starts the ticker.
						Radio56887.stopProgressTicker(this.radio);
						break;
					case Preparing:
						// The service may not be bound yet; in that case only the title update is
						// skipped, and the reset below still runs.
						if (this.radio.audioService != null) {
							Radio56887.setTrackTitleFor(this.radio, this.radio.audioService.getNowPlayingText());
						}
						Radio56887.updatePlaybackButtonsFor(this.radio, true);
						Radio56887.stopProgressTicker(this.radio);
						if (this.radio.seekBar != null) {
							this.radio.seekBar.setProgress(0);
						}
						// Preparing clears the display to zero before the new track reports any
						// position.
						Radio56887.setTimeTextFor(this.radio, "0:00");
						break;
					case Paused: 
						Radio56887.updatePlaybackButtonsFor(this.radio, false);
						Radio56887.startProgressTicker(this.radio);
						break;
					case Stopped:
						Radio56887.resetProgress(this.radio);
						Radio56887.updatePlaybackButtonsFor(this.radio, false);
						Radio56887.stopProgressTicker(this.radio);
						// The title is blanked only when it holds something other than the
						// no-track text, so that placeholder survives a stop.
						if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
							Radio56887.setTrackTitleFor(this.radio, "");
						}
						break;
					default:
						break;
				}
				// The rows are redrawn after every state broadcast, including unhandled states;
				// getListAdapter can be null before refreshList has set one.
				final BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
				// Both branches show the formatted position, and only the first also moves the
				// seek bar. SEEK_POSITION falls back to 0 when the extra is missing.
				if (this.radio.seekBar != null) {
					final int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					this.radio.seekBar.setProgress(position);
					Radio56887.setTimeTextFor(this.radio, Radio56887.formatTime(position));
				}
				else {
					Radio56887.isTimeDisplayEnabled();
					final int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					Radio56887.setTimeTextFor(this.radio, Radio56887.formatTime(position));
				}
			}
			else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Radio56887.isNowPlayingTextEnabled();
				String text = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to the no-track string. A real text is still
				// blanked while the service is Stopped and the title currently shows something
				// else, matching the Stopped case above.
				if (text == null || text.length() == 0) {
					text = this.radio.getString(R.string.no_track);
				}
				else if (this.radio.audioService != null && this.radio.audioService.getState() == PlayerState.Stopped
						&& this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
					text = "";
				}
				Radio56887.setTrackTitleFor(this.radio, text);
			}
			else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to update for a track change
			}
			else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
				// Only a present error message overwrites the title; without the extra the title
				// stays as it was.
				final String error = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
				if (error != null) {
					Radio56887.setTrackTitleFor(this.radio, error);
				}
			}
		}
	}
}
