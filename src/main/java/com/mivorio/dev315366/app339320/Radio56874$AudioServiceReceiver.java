/*
 * Turns playback broadcasts from the audio service into updates of the activity's title, time
 * text, seek bar, play and pause buttons, progress ticker and list. Every broadcast is ignored
 * unless the activity's isPlayingPlaylist reports that the service is playing the activity's own
 * playlist. It works directly on the activity's package-private fields, checking the optional ones
 * for null before use. The activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio56874$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Held for the receiver's lifetime; the activity creates a new receiver on each start after
	 * onStop has dropped the old one.
	 */
	final Radio56874 activity;
	
	/**
	 * Creates a broadcast receiver to respond to playback notifications
	 * @param activity The activity that created the broadcast receiver
	 */
	public Radio56874$AudioServiceReceiver(Radio56874 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context siteContext, Intent intent) {
		String action = intent.getAction();
		
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
				
				// The STATE extra must be the name of a PlayerState constant, because Enum.valueOf
				// throws for any other string, including a missing extra.
				switch (PlayerState.valueOf(state)) {
	    		case Preparing:
	    			// Preparing shows the service's title, the pause button, a zero seek bar and
	    			// 0:00 before playback begins.
	    			if (activity.audioService != null) {
	    				activity.setTrackTitle(activity.audioService.getTrackTitle());
	    			}
	    			activity.updatePlayButtons(true);
				    // The ticker started in the Paused case is stopped here, and the time view is
				    // made visible again, in every state except Paused.
				    if (activity.progressTicker != null && activity.currentTimeView != null) {
						activity.progressTicker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
				    }
	    			if (activity.seekBar != null) {
	    				activity.seekBar.setProgress(0);
	    			}
	    			activity.setTimeText("0:00");
	    			break;

	    		case Playing:
	    			// Playing refreshes from the service, which also schedules the one-second
	    			// position updater when the service is playing.
	    			activity.refreshPlayback();
	        		activity.updatePlayButtons(true);
				    if (activity.progressTicker != null && activity.currentTimeView != null) {
						activity.progressTicker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
				    }
	    			break;

	    		case Paused:
	    			activity.updatePlayButtons(false);
	    			if (activity.progressTicker != null) {
	    				// Paused is the only state that starts the ticker.
	    				activity.progressTicker.start();
	    			}
	    			break;
	    			
	    		case Stopped:
	    			// The seek bar reference is cleared in the activity's onStop, so it is looked
	    			// up again here.
	    			if (activity.seekBar == null) {
	    				activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
	    			}
	    			if (activity.seekBar != null) {
	    				activity.seekBar.setProgress(0);
		    			}
	    			activity.setTimeText("0:00");
	    			activity.updatePlayButtons(false);
				    if (activity.progressTicker != null && activity.currentTimeView != null) {
						activity.progressTicker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
				    }
				    // Clears the title on stop unless it already shows the no_track text.
				    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
		    			activity.setTrackTitle("");
				    }
	    			break;
	    			
	    		default:
	    			break;
				}
				
				// Redraws the list after each state change so the rows reflect the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// Position updates move the seek bar only when it exists, while the time text
					// is updated in both branches.
					int time = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
	    			activity.seekBar.setProgress(time);
	    			activity.setTimeText(TimeFormatter.format(time));
				}
				else {
					int time = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(time));
				}
			}
			else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows the no_track string. A real text is blanked
				// instead while the service is stopped and the title is not already the no_track
				// text, so a stop keeps the title empty.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				}
				else {
					if (activity.audioService != null && 
							activity.audioService.getState() == PlayerState.Stopped && 
							activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				}
				activity.setTrackTitle(text);
			}
			else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
				String msg = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
				// A null message leaves the current title unchanged.
				if (msg != null) {
					activity.setTrackTitle(msg);
				}
			}
		}
	}
	
}
