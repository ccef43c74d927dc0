/*
 * Turns AudioService broadcasts into updates of the Radio56890 screen: the play and pause buttons,
 * the seek bar, the elapsed time, the track title and the list rows. The activity creates it with
 * itself and registers it in onStart for the state, position, now-playing text, track and error
 * actions. Each broadcast is dropped unless the service is playing the activity's own playlist, so
 * progress from another playlist never reaches this screen.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio56890$AudioServiceReceiver extends BroadcastReceiver {
	final Radio56890 activity;

	public Radio56890$AudioServiceReceiver(Radio56890 paramAudioActivity) {
		this.activity = paramAudioActivity;
	}

	public void onReceive(Context context, Intent paramIntent) {
		String action = paramIntent.getAction();
		// isPlayingThisPlaylist is false while audioService is null, so the branches below can use
		// the service without checking it again.
		if (this.activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED"
					.equals(action)) {
				String strExtra = paramIntent
						.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
				paramIntent.getIntExtra(
						"com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
				// valueOf throws if the extra is missing or is not a PlayerState name.
				PlayerState state = PlayerState.valueOf(strExtra);
				switch (state) {
				case Stopped:
					// onStop drops the seek bar reference, so it is looked up again before being
					// reset.
					if (this.activity.seekBar == null)
						this.activity.seekBar = ((SeekBar) this.activity.findViewById(R.id.seekbar));
					if (this.activity.seekBar != null)
						this.activity.seekBar.setProgress(0);
					this.activity.setCurrentTime("0:00");
					this.activity.updatePlayPauseButtons(false);
					if ((this.activity.progressTicker != null)
							&& (this.activity.currentTimeView != null)) {
						this.activity.progressTicker.stop();
						this.activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// Clears the title after a stop, except when it already shows the no-track
					// text.
					if ((this.activity.statusText != null)
							&& (!(this.activity.statusText
									.equals(this.activity.getString(R.string.no_track)))))
						this.activity.setTrackTitle("");
					break;
				case Preparing:
					if (this.activity.audioService != null)
						this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
					this.activity.updatePlayPauseButtons(true);
					if ((this.activity.progressTicker != null)
							&& (this.activity.currentTimeView != null)) {
						this.activity.progressTicker.stop();
						this.activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (this.activity.seekBar != null)
						this.activity.seekBar.setProgress(0);
					this.activity.setCurrentTime("0:00");
					break;
				case Playing:
					this.activity.updateNowPlaying();
					this.activity.updatePlayPauseButtons(true);
					if ((this.activity.progressTicker != null)
							&& (this.activity.currentTimeView != null)) {
						this.activity.progressTicker.stop();
						this.activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					this.activity.updatePlayPauseButtons(false);
					// Only the paused state starts the ticker; the other handled states stop it
					// whenever the time view exists.
					if (this.activity.progressTicker != null)
						this.activity.progressTicker.start();
					break;
				default:
					break;
				}
				// Rows are redrawn after any state change.
				BaseAdapter localAdapter = (BaseAdapter) this.activity.getListAdapter();
				if (localAdapter != null)
					localAdapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// Both branches show the position as elapsed time; the seek bar, when present,
				// also moves to the same value.
				if (this.activity.seekBar != null) {
					int seekPosition = paramIntent
							.getIntExtra(
									"com.mivorio.dev315366.app339320.extra.SEEK_POSITION",
									0);
					this.activity.seekBar.setProgress(seekPosition);
					this.activity.setCurrentTime(TimeFormatter.format(seekPosition));
				} else {
					int position = paramIntent
							.getIntExtra(
									"com.mivorio.dev315366.app339320.extra.SEEK_POSITION",
									0);
					this.activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String playingInfo = paramIntent
						.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
				// An empty text becomes the no-track string; a real text is blanked while the
				// service is stopped and the title is not the no-track string, as in the Stopped
				// branch.
				if ((playingInfo == null) || (playingInfo.length() == 0))
					playingInfo = this.activity.getString(R.string.no_track);
				else if ((this.activity.audioService != null)
						&& (this.activity.audioService.getState() == PlayerState.Stopped)
						&& (this.activity.statusText != null)
						&& (!(this.activity.statusText
								.equals(this.activity.getString(R.string.no_track)))))
					playingInfo = "";
				this.activity.setTrackTitle(playingInfo);
			} else if (!"com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED"
					.equals(action)) {
				// TRACK_CHANGED needs no work here; only an ERROR that carries a message replaces
				// the title.
				if ("com.mivorio.dev315366.app339320.broadcast.ERROR"
						.equals(action)) {
					String message = paramIntent
							.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
					if (message != null)
						this.activity.setTrackTitle(message);
				}
			}
		}
	}
}
