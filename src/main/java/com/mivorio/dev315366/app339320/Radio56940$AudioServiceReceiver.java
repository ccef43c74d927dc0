/*
 * Turns playback broadcasts into updates of the owning Radio56940 screen, reading and writing its
 * package-visible fields directly. A broadcast is dropped unless the activity's playlist matches
 * the one the service holds. A state change flips the play and pause buttons, resets the seek bar
 * and elapsed time where needed, starts or stops the blinking time ticker and then redraws the
 * list. Position, now-playing text and error broadcasts touch only the seek bar, the elapsed time
 * and the title.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio56940$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The owning screen, which creates this receiver in its onStart and unregisters it in its
	 * onStop.
	 */
	final Radio56940 activity;
	
	public Radio56940$AudioServiceReceiver(Radio56940 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// Without this guard, news about a playlist the service got from elsewhere would overwrite
		// this screen's title, buttons and time.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
				final String stateStr = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the STATE extra is missing; neither is caught here.
				final PlayerState state = PlayerState.valueOf(stateStr);
				switch (state) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getCurrentTrackTitle());
					}
					activity.updatePlayButtons(true);
					if ((activity.progressTimer != null) && (activity.currentTimeView != null)) {
						// The ticker is stopped before the view is forced visible, so a blink
						// caught in its hidden phase cannot leave the time hidden.
						activity.progressTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setElapsedText("0:00");
					break;
				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayButtons(true);
					if ((activity.progressTimer != null) && (activity.currentTimeView != null)) {
						activity.progressTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Stopped:
					// onStop drops the cached seek bar, so it is looked up again before being
					// reset.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					activity.setElapsedText("0:00");
					activity.updatePlayButtons(false);

					if ((activity.progressTimer != null) && (activity.currentTimeView != null)) {
						// The blink stops on Stopped, as for Preparing and Playing; only Paused
						// starts it.
						activity.progressTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					// The title is blanked only when it holds real text; a no-track message that
					// is already showing stays in place.
					if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Paused:
					activity.updatePlayButtons(false);
					if (activity.progressTimer != null) {
						activity.progressTimer.start();
					}
					break;
				default:
					break;
				}

				// Every state change redraws the rows, so the list can reflect the new player
				// state.
				final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The same SEEK_POSITION value, 0 when absent, drives both the seek bar
					// progress and the formatted elapsed text.
					final int delay = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(delay);
					activity.setElapsedText(TimeFormatter.format(delay));
				} else {
					final int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					activity.setElapsedText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
				if ((title != null) && (title.length() != 0)) {
					// While the service is stopped, a non-empty text becomes blank if the title
					// already shows something other than no-track, and is kept otherwise; for
					// example, statusText "Rock FM" with incoming "Jazz" gives an empty title.
					if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
						title = (activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)) ? ""
								: title;
					}
				} else {
					// Null or empty text falls back to the no-track string.
					title = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(title);
			} else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
				// A null message leaves the title unchanged.
				final String msg = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
				if (msg != null) {
					activity.setTrackTitle(msg);
				}
			}
		}
	}
};
