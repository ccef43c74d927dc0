/*
 * Turns audio-service broadcasts into updates of the Radio56947 screen, but only while the service
 * holds the activity's own playlist. A state change adjusts the play/pause buttons, the blinking
 * time display, the seek bar and the title, then redraws the list rows. A position change moves
 * the seek bar and the time text, and a text change or an error replaces the title. It reads and
 * writes the activity's package-visible fields directly, so any of them may be null when the views
 * were not looked up yet or were cleared in onStop.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio56947$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio56947 activity;
	
	public Radio56947$AudioServiceReceiver(Radio56947 activity)
	{
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent)
    {
		// Broadcasts about another playlist are ignored, so this screen never shows a track it
		// does not own.
		if (!activity.isPlayingThisPlaylist())
			return;
		
        final String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action))
        {
        	String stateString = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
        	intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
        	// Enum.valueOf throws IllegalArgumentException for a name that is not a PlayerState
        	// constant, and NullPointerException when the extra is missing.
        	PlayerState playerState = PlayerState.valueOf(stateString);
        	switch (playerState)
        	{
				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					if (activity.timeUpdater != null && activity.currentTimeView != null)
					{
						// Leaving the paused state ends the blink, and the time view is then set
						// visible explicitly rather than being left in whatever state the ticker
						// last gave it.
						activity.timeUpdater.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.timeUpdater != null)
						activity.timeUpdater.startBlinking();
					break;
				case Stopped:
					// The seek bar is looked up again if onStop cleared it, so a stop still resets
					// it to zero.
					if (activity.seekBar == null)
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
	    			activity.setTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.timeUpdater != null && activity.currentTimeView != null)
					{
						activity.timeUpdater.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// The title is cleared only when it shows real text, so the no-track
					// placeholder survives a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						activity.setTrackTitle("");
					break;
				case Preparing:
					// While preparing, the title comes from the service's now-playing text, the
					// controls already show pause, and the position restarts at 0:00.
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					activity.updatePlayPauseButtons(true);
					if (activity.timeUpdater != null && activity.currentTimeView != null)
					{
						activity.timeUpdater.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
	    			activity.setTimeText("0:00");
					break;
				default:
					break;
			}
        
			// Rows are redrawn after every state broadcast, including unknown states, so they
			// follow the new state.
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		} else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action))
        {
        	if (activity.seekBar != null)
        	{
	        	// The position extra defaults to 0 and serves both as seek bar progress and,
	        	// through TimeFormatter, as the displayed time, so both use the same unit.
	        	int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
	    		activity.seekBar.setProgress(seekPosition);
	        	activity.setTimeText(TimeFormatter.format(seekPosition));
        	} else {
        		int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
        		activity.setTimeText(TimeFormatter.format(seekPosition));
        	}
        } else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
    		String newText = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
    		// Empty text becomes the no-track placeholder; non-empty text is blanked when the
    		// service is stopped and the title shows real text, matching the Stopped handling
    		// above.
    		if (newText == null || newText.length() == 0)
    			newText = activity.getString(R.string.no_track);
    		else if (activity.audioService != null &&
    				activity.audioService.getState() == PlayerState.Stopped &&
    				activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
    			newText = "";
    		activity.setTrackTitle(newText);
        } else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action))
        {
    		String error = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
    		// A broadcast without a message leaves the title unchanged.
    		if (error != null)
    			activity.setTrackTitle(error);
        }
    }
    
}
