/*
 * Updates the Radio56889 activity's play/pause buttons, seek bar, time text and track title from
 * audio service broadcasts. Nothing happens unless the activity's playlist matches the one the
 * service is playing. A state change sets the buttons and the paused-time blink, then asks the
 * list adapter to redraw its rows. Position and now-playing-text broadcasts touch only the time
 * text and the title. The receiver keeps the activity it was built with and calls that activity's
 * package-private fields and methods directly.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** Broadcast receiver used to receive broadcasts from the AudioService when playback is stopped,
 * etc.
 */
public class Radio56889$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio56889 radio;

	public Radio56889$AudioServiceReceiver(Radio56889 radio)
	{
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		// Broadcasts are ignored entirely when the service is playing another list, and also while
		// the service is unbound, because isPlayingFromThisList is then false. This keeps another
		// list's activity from changing these controls.
		if (!radio.isPlayingFromThisList())
		{
			return;
		}
		
		if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action))
		{
			
			String stateName = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
			
			// valueOf throws if the STATE extra is missing or does not name a PlayerState
			// constant, so the sender must always include a valid name.
			PlayerState state = PlayerState.valueOf(stateName);
			
			switch (state)
			{
				case Preparing:
					if (radio.audioService != null)
					{
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					
					// The activity ANDs true with isPlayingFromThisList, which already passed
					// above, so this shows the pause button.
					radio.updatePlayPauseButtons(true);

					radio.stopProgressBlink();
					
					if (radio.seekBar != null)
					{
						radio.seekBar.setProgress(0);
					}
					
					radio.setTimeText("0:00");
				break;
				
				case Stopped:
					radio.resetSeekBar();
					
					radio.updatePlayPauseButtons(false);
					
					radio.stopProgressBlink();
					
					// The title is cleared on stop unless it already shows the no-track string,
					// which the NOW_PLAYING_TEXT_CHANGED branch below shows for empty text.
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
					{
						radio.setTrackTitle("");
					}
					
				break;
				
				case Playing:
					radio.refreshPlaybackUi();
					
					radio.updatePlayPauseButtons(true);

					radio.stopProgressBlink();
				break;
				
				case Paused:
					radio.updatePlayPauseButtons(false);
					
					radio.startProgressBlink();
				break;
				
				default:
				break;
			}
			
			// The rows are redrawn after every state broadcast, including states that fall to the
			// default case.
			BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
			
			if (listAdapter != null)
			{
				listAdapter.notifyDataSetChanged();
			}
			
		}
		else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action))
		{
			// The time text is updated in both branches. The seek bar is only moved once the
			// activity has found it, and onStop sets it back to null.
			if (radio.seekBar != null)
			{
				int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
				
				radio.seekBar.setProgress(position);
				
				radio.setTimeText(TimeFormatter.format(position));

			}
			else
			{
				int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
				
				radio.setTimeText(TimeFormatter.format(position));
			}
		}
		else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			
			String text = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
			
			// Empty or missing text shows the no-track string. Non-empty text is replaced with ""
			// when the service is stopped and the title is not already no-track, matching the
			// Stopped branch. For example, "Song" arriving while stopped leaves the title blank.
			if (text == null || text.length() == 0)
			{
				text = radio.getString(R.string.no_track);
			}
			else if (radio.audioService != null && radio.audioService.getPlayerState() == PlayerState.Stopped
				&& radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
			{
				text = "";
			}
				
			radio.setTrackTitle(text);
				
		}
		else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action))
		{
			// Track changes need no handling here.
		}
		else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action))
		{
			String message = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
			
			if (message != null)
			{
				radio.setTrackTitle(message);
			}
		}
	}
}
