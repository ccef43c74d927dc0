/*
 * Turns the audio service's broadcasts into updates of the activity's playback controls. A
 * broadcast is dropped unless the activity's playlist is the one the service holds. State changes
 * adjust the title, the play and pause buttons, the seek bar, the elapsed time and its blinking,
 * and then redraw the list. Position, now-playing text and error broadcasts each update one
 * display, working directly on the activity's package-visible fields and helpers.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio56909$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once by the constructor; the branches below read and write this activity's fields
	 * through it.
	 */
	final Radio56909 activity;
	
    public Radio56909$AudioServiceReceiver(Radio56909 activity) {
        super();
        this.activity = activity;
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        // Broadcasts for another playlist must not overwrite this screen; the check is also false
        // when no service is bound or no playlist exists.
        final boolean active = activity.isCurrentPlaylistActive();
        if (!active)
        	return;
        // Comparing from the constant side keeps a null action from throwing; an action that
        // matches nothing falls through every branch.
        if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
			final String playerStateString = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
			final int playerType = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
			// valueOf throws IllegalArgumentException for an unknown name and NullPointerException
			// when the STATE extra is absent, so senders must include a valid state name.
			switch (PlayerState.valueOf(playerStateString)) {
			// Preparing: show the new title and the pause button at once, stop any blinking, and
			// reset seek bar and time to zero so the previous track's position does not stay on
			// screen.
			case Preparing:
				if (activity.audioService != null)
	            	activity.setTrackTitle(activity.audioService.getNowPlayingTitle());
                activity.updatePlayPauseButtons(true);
                if (activity.progressHelper != null && activity.timeCurrentView != null) {
                	activity.progressHelper.stopBlinking();
                    activity.timeCurrentView.setVisibility(View.VISIBLE);
                }
                if (activity.seekBar != null)
                    activity.seekBar.setProgress(0);
                activity.setTimeText("0:00");
			    break;
			// Playing: refreshPlaybackUi reads the position and starts the one-second update loop;
			// the time is then made steady and visible in case it was blinking after a pause.
			case Playing:
				Radio56909.hasSeekBar();
				Radio56909.hasTimeDisplay();
				activity.refreshPlaybackUi();
                activity.updatePlayPauseButtons(true);
                if (activity.progressHelper != null && activity.timeCurrentView != null) {
                	activity.progressHelper.stopBlinking();
                    activity.timeCurrentView.setVisibility(View.VISIBLE);
                }
				break;
            // Paused: the play button returns and the elapsed time starts blinking; the shown
            // position is kept.
            case Paused:
                activity.updatePlayPauseButtons(false);
                if (activity.progressHelper != null) {
                	activity.progressHelper.startBlinking();
                }
                break;
			case Stopped:
                // onStop sets seekBar to null, so it is looked up again before being reset.
                if (activity.seekBar == null)
                	activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                if (activity.seekBar != null)
                    activity.seekBar.setProgress(0);
                activity.setTimeText("0:00");
	            activity.updatePlayPauseButtons(false);
                if (activity.progressHelper != null && activity.timeCurrentView != null) {
                	activity.progressHelper.stopBlinking();
                	activity.timeCurrentView.setVisibility(View.VISIBLE);
                }
                // The title is cleared only when one was set and it is not already the no-track
                // text.
                if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                	activity.setTrackTitle("");
                break;
			default:
			    break;
			}
			// Each state change redraws the rows with the new player state; the list adapter is
			// assumed to be a BaseAdapter.
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null)
		        adapter.notifyDataSetChanged();
		} else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
            // The same value sets the seek bar progress and the formatted time, so the bar's range
            // must use the position's unit; a missing extra counts as 0.
            if (activity.seekBar != null) {
                int progress = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(progress);
                activity.setTimeText(TimeFormatter.format(progress));
			} else {
                Radio56909.hasTimeDisplay();
                int progress = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                activity.setTimeText(TimeFormatter.format(progress));
			}
        } else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            Radio56909.hasNowPlayingText();
			String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
			// Empty or missing text falls back to the no-track string; real text is blanked while
			// the service reports Stopped and a title other than the no-track text is already set.
			if (nowPlayingText == null || nowPlayingText.length() == 0)
				nowPlayingText = activity.getString(R.string.no_track);
            else if (activity.audioService != null && 
                     activity.audioService.getPlayerState() == PlayerState.Stopped &&
                     activity.statusText != null && 
                     !activity.statusText.equals(activity.getString(R.string.no_track)))
                nowPlayingText = "";
			activity.setTrackTitle(nowPlayingText);
		} else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
		} else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
			// A null message leaves the current title in place.
			String message = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
			if (message != null)
				activity.setTrackTitle(message);
		}
	}
}
