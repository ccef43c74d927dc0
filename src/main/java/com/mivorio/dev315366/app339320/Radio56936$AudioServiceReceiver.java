/*
 * Turns playback broadcasts from the audio service into screen updates on the radio list activity
 * passed to the constructor. onReceive ignores every broadcast unless the activity's playlist is
 * the one the service is playing. It then dispatches on the action. A state change updates the
 * title, play/pause buttons, update timer and seek bar, and redraws the list rows. A position
 * change moves the seek bar and time label, a now-playing text change rewrites the title, and an
 * error shows its message in the title. It works directly on the activity's package-private fields
 * and methods, so those views may still be null and are checked first.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio56936$AudioServiceReceiver extends BroadcastReceiver {
	final Radio56936 activity;
	public Radio56936$AudioServiceReceiver(Radio56936 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about a different playlist, or arriving while no service is bound, are
        // dropped so this screen only mirrors its own list.
        if(activity.isPlayingPlaylist()) {
			if("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
				// Set play/pause state
				String stateText = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
				// Enum.valueOf needs the extra to hold an exact PlayerState constant name; any
				// other text throws IllegalArgumentException.
				PlayerState state = PlayerState.valueOf(stateText);

				switch(state) {
				// Preparing already counts as playing for the buttons, so pause shows while the
				// stream loads; the seek bar and time restart at zero.
				case Preparing:
					if(activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					activity.updatePlayButtons(true);
					activity.stopUpdateTimer();
					
					if(activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
					
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayButtons(false);
					activity.stopUpdateTimer();
					
					// Clear the status text unless it shows the "no track" text
					if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						activity.setTrackTitle("");
					break;
					
				// A playing state refreshes the title and time from the service and starts the
				// once-per-second position updates through updateNowPlaying.
				case Playing:
					Radio56936.isSeekBarEnabled();
					Radio56936.isTimeDisplayEnabled();
					activity.updateNowPlaying();
					activity.updatePlayButtons(true);
					activity.stopUpdateTimer();
					break;
					
				// Paused shows the play button and starts the update timer; every other state
				// stops that timer.
				case Paused:
					activity.updatePlayButtons(false);
					activity.startUpdateTimer();
					break;

				default:
					break;
				}

				// The rows are redrawn after any state change so the current-track marking follows
				// the player.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
	        }
			else if("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek bar only exists if something has looked it up; without it only the
				// label changes, e.g. position 75000 becomes the text formatTime gives for it.
				if(activity.seekBar != null) {
					// Update seek bar time and label
					int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(Radio56936.formatTime(position));
				}
				else {
					// Update the time label only
					Radio56936.isTimeDisplayEnabled();
					int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					activity.setTimeText(Radio56936.formatTime(position));
				}
	        }
			else if("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// update track and station or album title
				Radio56936.isNowPlayingEnabled();
				String title = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
				// An empty or missing title falls back to the "no track" text.
				if(title == null || title.length() == 0) {
					title = activity.getString(R.string.no_track);
				}
				else if(activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					// While the service is stopped, new text clears the title, unless the title
					// currently shows "no track", which is kept.
					title = "";
				}
				
				activity.setTrackTitle(title);
	        }
			else if(!"com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
				// Display audio error message
				String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
				// An error broadcast with no message extra leaves the title unchanged.
				if(errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
	        }
        }
    }
}
