/*
 * Keeps the Radio56924 player controls in step with broadcasts from the audio service, while the
 * activity has it registered between onStart and onStop. Each broadcast is ignored unless the
 * activity's playlist is the one the service is playing. A state change maps the state name to a
 * PlayerState and sets the title, play and pause buttons, progress timer and seek bar, then
 * redraws the list. Position, now-playing text and error broadcasts each update one control.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio56924$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Target of every update; the receiver reads and writes the activity's package-private fields
	 * and methods directly.
	 */
	final Radio56924 activity;
	
	public Radio56924$AudioServiceReceiver(Radio56924 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        
        // Every action is dropped when the service or the activity's playlist is missing, or the
        // service plays another playlist, so other playback never touches this screen.
        if (!activity.isPlayingThisPlaylist()) return;

        if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
        	String state = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
        	int playerType = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
			
			// Enum.valueOf throws when the STATE extra is missing or names no PlayerState
			// constant.
			switch (PlayerState.valueOf(state)) {
			// A new track is starting, so the seek bar and elapsed text go back to zero and the
			// pause button is shown.
			case Preparing:
				if (activity.audioService != null) {
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}
				activity.updatePlayPauseButtons(true);
				activity.restartProgressTimer();
				if (activity.seekBar != null) activity.seekBar.setProgress(0);
				activity.setElapsedText("0:00");
				break;
			// Any title other than the no-track string is blanked; a title already showing that
			// string is kept.
			case Stopped:
				activity.hideProgress();
				activity.updatePlayPauseButtons(false);
				activity.restartProgressTimer();
				
				String statusText = activity.statusText;
				if (statusText != null && !statusText.equals(activity.getString(R.string.no_track))) {
					activity.setTrackTitle("");
				}
				break;
			case Playing:
				activity.updateNowPlaying();
				activity.updatePlayPauseButtons(true);
				activity.restartProgressTimer();
				break;
			// The timer is paused rather than restarted, so the elapsed time stays where playback
			// stopped.
			case Paused:
				activity.updatePlayPauseButtons(false);
				activity.pauseProgressTimer();
				break;
			default:
				break;
			}
			
			// Rows are rebound after every state change, whatever the new state.
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				// The seek bar takes the raw millisecond position, defaulting to 0 when the extra
				// is absent.
				int msec = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(msec);
				activity.setElapsedText(TimeFormatter.format(msec));
			} else {
				int msec = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
				activity.setElapsedText(TimeFormatter.format(msec));
			}
		} else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String text = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
			// A missing or empty text falls back to the no-track string.
			if (text == null || text.length() == 0) {
				text = activity.getString(R.string.no_track);
			} else {
				// With the service stopped, new text is blanked unless the title shows the
				// no-track string, which matches the Stopped case above.
				if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
					String statusText = activity.statusText;
					if (statusText != null && !statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				}
			}
			activity.setTrackTitle(text);
		} else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
		} else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
			// A null message leaves the current title in place.
			String str = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
			if (str != null) {
				activity.setTrackTitle(str);
			}
		}
	}	
}
