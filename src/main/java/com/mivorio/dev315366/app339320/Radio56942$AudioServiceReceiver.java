/*
 * Updates the Radio56942 screen from audio service broadcasts: error text, seek position, player
 * state changes and now-playing text. Every action is ignored unless isPlayingHere reports that
 * the service holds the activity's own playlist, so playback of another playlist does not change
 * this screen. The activity registers the receiver in onStart and unregisters it in onStop, and
 * the receiver reads and writes the activity's package-private fields directly.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio56942$AudioServiceReceiver extends BroadcastReceiver {
	final Radio56942 activity;

	public Radio56942$AudioServiceReceiver(Radio56942 activity) {
	    super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingHere()) {
			// ERROR replaces the title with the message; a missing message leaves the title as it
			// is.
			if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
			else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek bar is moved only while it exists, since onStop clears it; the time
				// text is set either way, and a missing position counts as 0.
				int position;
				if (activity.seekBar != null) {
					position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				}
				else {
					position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");

				intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or is not a PlayerState constant
				// name.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
					// Preparing resets the display to the start: service title, pause button
					// shown, steady time, seek bar and time at zero.
					case Preparing: {
						if (activity.audioService != null) activity.setTrackTitle(activity.audioService.getNowPlayingText());
						activity.updatePlayButtons(true);
						activity.startTicker();
						if (activity.seekBar != null) activity.seekBar.setProgress(0);
						activity.setTimeText("0:00");
					}
					break;
					case Playing: {
						activity.updatePlayback();
						activity.updatePlayButtons(true);
						activity.startTicker();
					}
					break;
					case Paused: {
						activity.updatePlayButtons(false);
						activity.stopTicker();
					}
					break;
					case Stopped: {
						activity.resetSeekBar();
						activity.updatePlayButtons(false);
						// Stopped also calls startTicker so the time stays visible, then blanks
						// the title unless it already shows no_track.
						activity.startTicker();
						String status = activity.statusText;
						if ((status != null) && (!status.equals(activity.getString(R.string.no_track)))) activity.setTrackTitle("");
					}
					break;
				}

				// Each state change redraws the list so the rows pick up the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
			else {
				String status;
				if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					status = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
					// Empty or missing text shows no_track; while the service is stopped and the
					// title holds some other text, the title is blanked instead of showing the new
					// text.
					if ((status == null) || (status.length() == 0)) {
						status = activity.getString(R.string.no_track);
					}
					else if ((activity.audioService != null) && (activity.audioService.getPlayerState() == PlayerState.Stopped)
							&& (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
						status = "";
					}
					activity.setTrackTitle(status);
				}
				else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {

				}
			}
		}
	}
}
