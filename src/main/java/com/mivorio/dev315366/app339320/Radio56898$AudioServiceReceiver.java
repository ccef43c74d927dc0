/*
 * Updates the activity's controls from audio service broadcasts, but only while the service plays
 * the activity's own playlist; every broadcast is dropped otherwise. STATE_CHANGED sets the
 * buttons, the blinking time text, the seek bar and the title, and then redraws the list rows.
 * POSITION_CHANGED moves the seek bar and the time text. NOW_PLAYING_TEXT_CHANGED and ERROR set
 * the title. It writes the activity's package-private fields directly, so it relies on the
 * activity registering it in onStart and unregistering it in onStop.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio56898$AudioServiceReceiver extends BroadcastReceiver
{	
	/**
	 * Back reference through which every UI change is made.
	 */
	final Radio56898 radio;
	
	public Radio56898$AudioServiceReceiver(Radio56898 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		boolean isPlayingPlaylist = this.radio.isPlayingThisPlaylist();
		if (isPlayingPlaylist)
		{
			if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
				// The STATE extra must name a PlayerState constant; Enum.valueOf throws for an
				// unknown name and for null.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state)
				{
				// A track being prepared starts from zero, so the seek bar and time text are reset
				// here rather than waiting for a position broadcast.
				case Preparing:
					// Show the now playing text
					if (this.radio.audioService != null)
					{
						this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
					}
					// Set buttons in playing state
					this.radio.updatePlayButtons(true);
					
					// Stop the blinking
					if (this.radio.progressTimer != null && this.radio.timeText != null)
					{
						this.radio.progressTimer.stopBlinking();

						this.radio.timeText.setVisibility(View.VISIBLE);
					}
					if (this.radio.seekBar != null)
					{
						this.radio.seekBar.setProgress(0);
					}
					this.radio.setTimeText("0:00");
					break;
					
				case Playing:
					this.radio.updatePlayback();
					
					// Set buttons in playing state
					this.radio.updatePlayButtons(true);
					
					// Stop the blinking
					if (this.radio.progressTimer != null && this.radio.timeText != null)
					{
						this.radio.progressTimer.stopBlinking();
						
						this.radio.timeText.setVisibility(View.VISIBLE);
					}
					break;
					 
				// While paused the progress timer makes the time text blink; the other states stop
				// it and make the text visible again.
				case Paused:
					// Set buttons in pause state
					this.radio.updatePlayButtons(false);					
					if (this.radio.progressTimer != null)
					{
						this.radio.progressTimer.startBlinking();
					}
					break;
					
				// onStop clears seekBar, so it is looked up again here before being reset.
				case Stopped:
					// Set progress bar to 0
					if (this.radio.seekBar == null)
					{
						this.radio.seekBar = (SeekBar) this.radio.findViewById(R.id.seekbar);
					}
					if (this.radio.seekBar != null)
					{
						this.radio.seekBar.setProgress(0);
					}
					this.radio.setTimeText("0:00");
					
					// Set buttons in stop state
					this.radio.updatePlayButtons(false);
					
					if (this.radio.progressTimer != null && this.radio.timeText != null)
					{
						this.radio.progressTimer.stopBlinking();

						this.radio.timeText.setVisibility(View.VISIBLE);
					}
					
					// The title is cleared only when it is not already the no_track placeholder,
					// so a shown placeholder stays.
					if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track)))
					{
						// Clear player info
						this.radio.setTrackTitle("");				
					}
					break;
					
				default:
					break;
				}
				
				// In all states, update the current list (state icon) 
				BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();								
				}
			}
			else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action))
			{
				if (this.radio.seekBar != null)
				{
					// The same value drives the seek bar progress and the formatted time; without
					// a seek bar only the text is updated.
					int seekPos = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					this.radio.seekBar.setProgress(seekPos);
					this.radio.setTimeText(TimeFormatter.format(seekPos));
				}
				else
				{
					int seekPos = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					this.radio.setTimeText(TimeFormatter.format(seekPos));			
				}
			}
			else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String statusText = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes the no_track placeholder. Non-empty text is
				// blanked when the service is Stopped and the current title is not the
				// placeholder, so a stopped player shows no stale track name.
				if (statusText != null && statusText.length() != 0)
				{
					if (this.radio.audioService != null && this.radio.audioService.getState() == PlayerState.Stopped)
					{
						if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track)))
						{
							statusText = "";
						}
					}
				}
				else
				{
					statusText = this.radio.getString(R.string.no_track);
				}

				this.radio.setTrackTitle(statusText);
			}
			else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action))
			{
				// Nothing to do
			}
			else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action))
			{
				// A broadcast without a message leaves the current title as it is.
				String statusText = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
				if (statusText != null)
				{
					this.radio.setTrackTitle(statusText);
				}
			}
		}
	}
}
