/*
 * Updates the activity's controls from the audio service's broadcasts, but only while the service
 * is playing the activity's own playlist. State broadcasts switch the play/pause buttons, start or
 * stop the progress ticker, reset the seek bar, and then redraw the list. Position broadcasts move
 * the seek bar and the elapsed time. Text and error broadcasts replace the track title. The
 * receiver works on the activity's package-visible fields and helpers directly, so each view or
 * service access is guarded by a null check.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Handle state changes, seek position changes, and errors broadcast by AudioService
 */
public class Radio56931$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views and fields are updated; it is fixed at construction.
	 */
	final Radio56931 activity;
	
	public Radio56931$AudioServiceReceiver(Radio56931 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts that arrive while the service is on some other playlist are ignored, so the
		// controls only follow a list this activity handed to the service.
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
				// Enum valueOf throws if the extra is missing or names no PlayerState constant.
				PlayerState playerState = PlayerState.valueOf(stateName);
				switch (playerState) {
				// A track is starting, so the title shows its text, the pause button appears, and
				// the seek bar and clock go back to zero.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.progressTicker != null && activity.timeCurrentView != null) {
						activity.progressTicker.start();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setElapsedTime("0:00");
					break;
				case Playing:
					activity.updatePlaybackUi();
					activity.updatePlayPauseButtons(true);
					if (activity.progressTicker != null && activity.timeCurrentView != null) {
						activity.progressTicker.start();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressTicker != null) {
						activity.progressTicker.stop();
					}
					break;
				case Stopped:
					// The seek bar reference is cleared in onStop, so it is looked up again before
					// being reset to 0.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setElapsedTime("0:00");
					activity.updatePlayPauseButtons(false);
					
					if (activity.progressTicker != null && activity.timeCurrentView != null) {
						// The ticker is stopped on stop, and the time display stays visible
						// showing 0:00.
						activity.progressTicker.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// A real track name is cleared on stop, but an existing no-track message is
					// left as it is.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// Every state change redraws the rows, so row views built from player state pick
				// up the new one.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position extra defaults to 0 when it is absent; the elapsed time is
					// updated even when there is no seek bar.
					int pos = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					activity.setElapsedTime(TimeFormatter.format(pos));
				} else {
					int pos = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					activity.setElapsedTime(TimeFormatter.format(pos));
				}
			} else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
				
				// Missing or empty text falls back to the no-track string. While the service is
				// stopped, a real title is blanked instead, unless the title already shows
				// no-track.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							text = "";
						}
					}
				}
				activity.setTrackTitle(text);
			} else if (!"com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
				// No branch handles TRACK_CHANGED, so it has no effect; an ERROR broadcast
				// replaces the title only when it carries a message.
				String text = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
				if (text != null) {
					activity.setTrackTitle(text);
				}
			}
		}
	}
}
