/*
 * Applies audio-service broadcasts to the Radio56882 screen it was built with. A STATE_CHANGED
 * broadcast updates the play/pause buttons, position timer, seek bar and time label, then redraws
 * the list rows; POSITION_CHANGED moves the seek bar and time; NOW_PLAYING_TEXT_CHANGED and ERROR
 * set the track title. Every broadcast is ignored unless the service holds the same list as the
 * activity. All work goes through the activity's package-visible fields and helpers, so the
 * activity passed in must not be null.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio56882$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Never reassigned after construction; every branch dereferences it, so a null activity fails
	 * on the first broadcast.
	 */
	final Radio56882 activity;
	
    public Radio56882$AudioServiceReceiver(Radio56882 activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked before the action, so while the service plays another list this screen keeps its
        // buttons, time and title unchanged.
        if (activity.isPlayingThisPlaylist()) {
	        if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
	        	// PlayerState.valueOf throws if the STATE extra is missing or names no constant,
	        	// so every STATE_CHANGED broadcast must carry a valid state name.
	        	PlayerState state = PlayerState.valueOf(intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE"));
	        	int playerTypeId = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
	
	        	// Playing starts the position timer and shows the time label only when both exist.
	        	if (state == PlayerState.Playing) {
                    activity.updateNowPlaying();
                    activity.updatePlayPauseButtons(true);
		            if (activity.positionTimer != null && activity.currentTimeView != null) {
		            	activity.positionTimer.start();
		            	activity.currentTimeView.setVisibility(View.VISIBLE);
		            }
	        	}
	            else if (state == PlayerState.Preparing) {
		            // Preparing takes the title from the service and resets the seek bar and time
		            // to 0:00 while already showing the pause button, so a loading track looks
		            // active.
		            if (activity.audioService != null)
	                    activity.setTrackTitle(activity.audioService.getNowPlayingText());
	        		activity.updatePlayPauseButtons(true);
	        		if (activity.positionTimer != null && activity.currentTimeView != null) {
		            	activity.positionTimer.start();
		            	activity.currentTimeView.setVisibility(View.VISIBLE);
		            }
		            if (activity.seekBar != null)
	        			activity.seekBar.setProgress(0);
	        	    activity.setCurrentTime("0:00");
	        	}
	        	else if (state == PlayerState.Paused) {
	        		// Paused stops the timer but leaves the seek bar and time where they were.
	        		activity.updatePlayPauseButtons(false);
	        		if (activity.positionTimer != null) {
	    	    		activity.positionTimer.stop();
	        		}
	        	}
		    	else if (state == PlayerState.Stopped) {
		    		// onStop clears the seekBar field, so it is looked up again here; a layout
		    		// without a seek bar just skips the reset.
		    		if (activity.seekBar == null)
	        			activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
	        		if (activity.seekBar != null)
	        			activity.seekBar.setProgress(0);
	        		activity.setCurrentTime("0:00");
	        		activity.updatePlayPauseButtons(false);
	        		if (activity.positionTimer != null && activity.currentTimeView != null) {
		            	activity.positionTimer.stop();
		            	activity.currentTimeView.setVisibility(View.VISIBLE);
		            }
	        		
	    			// On stop the title is blanked unless it already holds the no_track string,
	    			// which is left on screen; a null statusText also leaves the title alone.
	    			if (activity.statusText != null &&
	    					!activity.statusText.equals(activity.getString(R.string.no_track)))
	    				activity.setTrackTitle("");
	        	}
	        	   
	        	// Update the current track and icon states:
	        	BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	    		// The adapter is null until refreshList first sets one; the redraw lets rows show
	    		// the new current track and state.
	    		if (adapter != null)
	    			adapter.notifyDataSetChanged();
	        }
	        else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
		        // A missing extra counts as position 0; the seek bar's progress and the label both
		        // take this raw value.
		        int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
	            if (activity.seekBar != null) {
	            	activity.seekBar.setProgress(position);
	            	activity.setCurrentTime(TimeFormatter.format(position));
	            }
	            else {
	            	// Update current time even if there is no seek bar:
	                position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
	                // Without a seek bar only the time label is updated, from the same extra.
	                activity.setCurrentTime(TimeFormatter.format(position));
                }
	    	}
			else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	        	String trackTitle = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
            
                // A null or empty text shows the no_track string. Otherwise, while the service is
                // stopped, the new text becomes empty whenever the label holds a non-null title
                // other than no_track; e.g. stopped with no_track showing, the incoming title is
                // shown as it is.
                if (trackTitle == null || trackTitle.length() == 0)
		    		trackTitle = activity.getString(R.string.no_track);
                else if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped) {
        			if (activity.statusText != null &&
        					!activity.statusText.equals(activity.getString(R.string.no_track)))
        				trackTitle = "";
        		}

    		    activity.setTrackTitle(trackTitle);				
            }
            else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
			}
            else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
                // A broadcast without a message keeps the current title.
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
