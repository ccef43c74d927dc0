package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives broadcasts when the audio player state changes.
 */
public class Radio56916$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio56916 radio;

	/**
	 * @param radio
	 */
	public Radio56916$AudioServiceReceiver(Radio56916 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (radio.isPlayingPlaylist())
		{
			if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action))
			{
				// Indicates player state has changed (i.e. stopped, preparing, paused, or playing)
				String stateValue = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
				// valueOf throws on a missing or unknown state string, so the service must always
				// send the STATE extra.
				switch (PlayerState.valueOf(stateValue))
				{
				case Preparing:
					if (radio.audioService != null)
					{
						radio.setTrackTitle(radio.audioService.getTrackTitle());
					}
					radio.updatePlayButtons(true);
					radio.stopTimeBlink();

					// Reset seek bar
					if (radio.seekBar != null)
					{
						radio.seekBar.setProgress(0);
					}

					// Assign current time label
					radio.setCurrentTime("0:00");
					break;

				case Stopped:
					radio.resetSeekBar();
					radio.updatePlayButtons(false);
					radio.stopTimeBlink();

					// Remove the prompting text if a track is selected
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
					{
						radio.setTrackTitle("");
					}
					break;

				case Playing:
					radio.updateNowPlaying();
					radio.updatePlayButtons(true);
					radio.stopTimeBlink();
					break;

				case Paused:
					radio.updatePlayButtons(false);
					radio.startTimeBlink();
					break;

				default:
					break;
				}
				// Update the 'Selected' highlighted item in the list view
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action))
			{
				// Update the seek meter or show the number of seconds played so far
				if (radio.seekBar != null)
				{
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					radio.setCurrentTime(TimeFormatter.format(seekPosition));
				}
				else
				{
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					radio.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// Update the now playing text
				String text = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
				if (text != null && text.length() != 0)
				{
					// A late text broadcast after a stop must not bring back the title cleared in
					// the Stopped case.
					if (radio.audioService != null && radio.audioService.getPlayerState() == PlayerState.Stopped
							&& radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
					{
						// Remove the prompting text if a track is selected
						text = "";
					}
				}
				else
				{
					text = radio.getString(R.string.no_track);
				}
				radio.setTrackTitle(text);
			}
			else if (!"com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action))
			{
				// Error getting track
				String message = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
				if (message != null)
				{
					radio.setTrackTitle(message);
				}
			}
		}
	}
}
