package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the activity UI for player events.
 */
public class Radio56911$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Must be non-null, because onReceive dereferences it on every broadcast without a check.
	 */
	final Radio56911 radio;
	
	/**
	 * Creates a new instance of a receiver which forwards events to the
	 * specified activity.
	 * 
	 * @param activity
	 *            The activity to notify with player events.
	 */
	public Radio56911$AudioServiceReceiver(Radio56911 activity) {
		super();
		radio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		Radio56911 rad = radio;

    	// Broadcasts from a service playing another playlist are ignored entirely.
    	if (!rad.isPlaybackActive()) {
    		// only react while the service plays this activity's playlist
    		return;
    	}
		
		// Each action string must match one added to the filter in the activity's onStart, or the
		// broadcast never arrives here.
		if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
			
        	String state = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");

			int playerType = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
        	// valueOf throws if the STATE extra is missing or is not a PlayerState name.
        	PlayerState playerState = PlayerState.valueOf(state);
        	// States without a case fall to default. Then only the list refresh after the switch
        	// runs.
        	switch(playerState) {
        	case Preparing: 

        		if (rad.audioService != null) {
            		rad.setTrackTitle(rad.audioService.getNowPlayingText());
        		}

    			// update the play / pause button state
    			rad.updatePlayButtons(true);

    			// Preparing rewinds the display to zero. The title is taken from the service only
    			// when one is bound.
    			rad.stopProgressTicker();
    			if (rad.seekBar != null) {
    				rad.seekBar.setProgress(0);
    			}
    			rad.setTimeCurrentText("0:00");

    			break;
        	case Stopped:

        		// show the start time
        		rad.resetProgress();

        		rad.updatePlayButtons(false);
        		rad.stopProgressTicker();
        		// When stopped, the title is cleared unless it already shows the "no track"
        		// placeholder.
        		if (rad.statusText != null && !rad.statusText.equals(radio.getString(R.string.no_track))) {
        			rad.setTrackTitle("");
        		}

        		break;
        	case Playing:

        		// update the view
        		rad.updatePlaybackUi();
        		
    			// update the play / pause button state
    			rad.updatePlayButtons(true);

    			// Playing stops the blink ticker. The time display is then driven by the runnable
    			// that updatePlaybackUi schedules above.
    			rad.stopProgressTicker();

        		break;
        	case Paused:

				// update the play / pause button state
				rad.updatePlayButtons(false);
				// The ticker runs while paused. Playing and preparing stop it, since
				// progressRunnable drives the time then.
				rad.startProgressTicker();

				break;
        	default:
        		break;
        	}

			// update the list to show the now playing line
			BaseAdapter adapter = (BaseAdapter) rad.getListAdapter();
			// The adapter is notified after every STATE_CHANGED, whatever the state, so rows can
			// redraw their now-playing status.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			
		} else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
			
			// The same SEEK_POSITION value, defaulting to 0, feeds both the seek bar and the time
			// text.
			if (rad.seekBar != null) {
				// update the seekbar
				int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
				rad.seekBar.setProgress(seekPosition);
				rad.setTimeCurrentText(TimeFormatter.formatTime(seekPosition));
			} else {
				// Without a seek bar only the time text changes. Unlike resetProgress, the seek
				// bar is not looked up again here.
				int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
				rad.setTimeCurrentText(TimeFormatter.formatTime(seekPosition));
			}

		} else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

        	String newText = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
        	// Empty text becomes the "no track" placeholder. Non-empty text is blanked while the
        	// player is stopped, unless the placeholder is already shown.
        	if (newText == null || newText.length() == 0) {
        		newText = radio.getString(R.string.no_track);
        	} else if (rad.audioService != null && rad.audioService.getState() == PlayerState.Stopped) {
        		// the player is stopped, so don't show the text
        		if (rad.statusText != null && !rad.statusText.equals(radio.getString(R.string.no_track))) {
        			newText = "";
        		}
        	}

			rad.setTrackTitle(newText);

		} else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
			
		} else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
			
			// A missing ERROR_MESSAGE leaves the current title unchanged.
			String error = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
			if (error != null) {
				rad.setTrackTitle(error);
			}
			
		} 
		
	}

}
