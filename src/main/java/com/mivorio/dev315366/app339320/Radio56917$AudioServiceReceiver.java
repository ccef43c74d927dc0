/*
 * Turns the audio service's broadcasts into screen updates on the Radio56917 activity given to the
 * constructor, reading and writing that activity's package-visible fields directly. Every action
 * is handled only while the service holds the activity's own playlist. STATE_CHANGED names a
 * PlayerState that drives the play/pause buttons, the progress ticker, the seek bar, the time text
 * and the title, and the list is redrawn afterwards. POSITION_CHANGED moves the seek bar and time
 * text, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its message as the title. The
 * activity registers the receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio56917$AudioServiceReceiver extends BroadcastReceiver {
	final Radio56917 activity;

	public Radio56917$AudioServiceReceiver(Radio56917 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// isPlayingPlaylist is false when no service is bound, when there is no local playlist, or
		// when the service holds a different playlist, so broadcasts about other playlists leave
		// this screen untouched.
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
				// Enum valueOf throws IllegalArgumentException for a name that is not a
				// PlayerState constant and NullPointerException when the extra is absent, so the
				// sender must always include a valid state name.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
				case Playing:
					activity.updatePlaybackUi();
					activity.updatePlayButtons(true);
					// Resumes the ticker and reveals the time only when both the ticker and the
					// time view already exist.
					if (activity.progressTimer != null && activity.timeCurrentView != null) {
						activity.progressTimer.resume();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;

				case Paused:
					activity.updatePlayButtons(false);
					if (activity.progressTimer != null) {
						activity.progressTimer.pause();
					}
					break;

				case Stopped:
					// onStop drops the seekBar reference, so it is looked up again before being
					// reset to the start.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					activity.updatePlayButtons(false);
					if (activity.progressTimer != null && activity.timeCurrentView != null) {
						activity.progressTimer.resume();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// A stopped player blanks the title, unless the title already shows the
					// no-track text, which stays.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						String nowPlayingText = "";
						activity.setTrackTitle(nowPlayingText);
					}
					break;

				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlaying());
					}
					activity.updatePlayButtons(true);
					if (activity.progressTimer != null && activity.timeCurrentView != null) {
						activity.progressTimer.resume();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;

				default:
					break;
				}

				// Redrawn after every state change so each row is rebound against the new player
				// state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
				// One position value drives both the seek bar and the time text; without a seek
				// bar only the text changes.
				if (activity.seekBar != null) {
					int pos = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					activity.setTimeText(TimeFormatter.formatTime(pos));
				} else {
					int pos = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.formatTime(pos));
				}
			} else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String newText = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
				// Null or empty text becomes the no-track string; other text becomes an empty
				// title when the service is stopped and the title is not already the no-track
				// string, matching the Stopped case above.
				if (newText != null && newText.length() != 0) {
					if (activity.audioService != null
							&& activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						newText = "";
					}
				} else {
					newText = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(newText);
			} else if (!"com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
