/*
 * Turns broadcasts from the audio player into updates on a Radio56892 screen. onReceive acts only
 * while the screen's playlist is the one the player holds, so broadcasts about another playlist
 * leave this screen untouched. A state change sets the play/pause buttons, the elapsed time, the
 * time ticker and the title, then redraws the list. A position broadcast moves the seek bar and
 * the time, a text broadcast sets the title, and an error broadcast shows its message as the
 * title. Radio56892.onStart creates and registers the receiver, and onStop unregisters it.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio56892$AudioServiceReceiver extends BroadcastReceiver
{
    final Radio56892 activity;
    
    public Radio56892$AudioServiceReceiver(Radio56892 activity)
    {
        this.activity = activity;
    }

    /**
     * Maps the state name from the broadcast to a PlayerState. It gives null for a missing name,
     * or for a name with no matching constant, where valueOf throws IllegalArgumentException. An
     * unexpected extra therefore makes onReceive return instead of crashing.
     */
    private static PlayerState parseState(String name)
    {
        if (name == null)
        {
            return null;
        }
        try
        {
            return PlayerState.valueOf(name);
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }
    
	@Override
	public void onReceive(Context context, Intent intent)
    {
		String action = intent.getAction();
		// Every branch below is skipped unless isSamePlaylist says the player's playlist and the
		// activity's playlist are the same.
		if (activity.isPlayingThisPlaylist())
        {
			String fromUri;
			if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action))
            {
                PlayerState state;
				fromUri = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
				state = parseState(fromUri);
                if (state == null)
                {
                    return;
                }
                switch (state)
                {
                    // Preparing sets the bar and the time to zero and passes true to
                    // updatePlayPauseButtons, so the pause button already shows while the track
                    // loads.
                    case Preparing:
                    {
                        if (activity.audioService != null)
                        {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        Radio56892.showProgressTicker(activity);
                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setElapsedTime("0:00");
                        break;
                    }
                    // Stopped sets the bar and the time to zero and shows the play button. It
                    // clears the title unless the title already reads the no-track text.
                    case Stopped:
                    {
                        Radio56892.resetProgressView(activity);
                        activity.updatePlayPauseButtons(false);
                        Radio56892.showProgressTicker(activity);
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing:
                    {
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        Radio56892.showProgressTicker(activity);
                        break;
                    }
                    // Paused starts timeBlinker through hideProgressTicker. Preparing, Stopped and
                    // Playing stop it through showProgressTicker.
                    case Paused:
                    {
                        activity.updatePlayPauseButtons(false);
                        Radio56892.hideProgressTicker(activity);
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }

                // The list is redrawn after every recognised state, so its rows reflect the new
                // player state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
			}
            else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action))
            {
				// The position extra defaults to 0 when absent. The seek bar moves only if it has
				// already been looked up, but the time text is updated either way, for example
				// 0:00 for a missing extra.
				if (activity.seekBar != null)
                {
					int currentDuration = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(currentDuration);

                    activity.setElapsedTime(TimeFormatter.format(currentDuration));
				}
                else
                {
					int currentDuration = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					activity.setElapsedTime(TimeFormatter.format(currentDuration));
				}
			}
            else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
				fromUri = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
				// Missing or empty text falls back to the no-track string. While the player is
				// stopped, non-empty text becomes an empty title, unless the title shown is
				// already the no-track text.
				if (fromUri == null || fromUri.length() == 0)
                {
					fromUri = activity.getString(R.string.no_track);
				}
                else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null
                    && !activity.statusText.equals(activity.getString(R.string.no_track)))
                {
                    fromUri = "";
                }
				activity.setTrackTitle(fromUri);
			}
            else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action))
            {
				fromUri = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the title as it was.
				if (fromUri != null)
                {
					activity.setTrackTitle(fromUri);
				}
			}
		}
	}
    
}
