/*
 * Turns the audio service's broadcasts into updates on the radio activity's controls and list. A
 * broadcast is dropped unless the service is playing the activity's own playlist. The intent
 * action then picks a branch. State changes refresh the buttons, blinking, seek bar and title.
 * Position changes move the seek bar and elapsed time. Now-playing text and error messages replace
 * the title. The receiver works only through the activity's package-visible fields and methods, so
 * it must be built with that activity.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio56906$AudioServiceReceiver extends BroadcastReceiver {
	final Radio56906 radio;

	public Radio56906$AudioServiceReceiver(Radio56906 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// Checked before the action, so broadcasts about another playlist never touch this screen.
		if (!radio.isPlayingThisPlaylist())
			return;

		if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action))
		{
			String state = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);

			// The STATE extra must hold a PlayerState constant name; Enum.valueOf throws on any
			// other string, including null.
			switch (PlayerState.valueOf(state))
			{
				case Preparing:
					if (radio.audioService != null)
					{
						// Show track title.
						String title = radio.audioService.getNowPlayingText();
						radio.setTrackTitle(title);
					}

					radio.updatePlayButtons(true);
					radio.stopBlinking();

					if (radio.seekBar != null)
					{
						radio.seekBar.setProgress(0);
					}

					radio.setElapsedText("0:00");
					break;

				case Playing:
					radio.updateNowPlaying();
					radio.updatePlayButtons(true);
					radio.stopBlinking();
					break;

				case Paused:
					radio.updatePlayButtons(false);
					radio.startBlinking();
					break;

				case Stopped:
					radio.resetProgress();

					radio.updatePlayButtons(false);
					radio.stopBlinking();

					// Keeps the title when it is unset or already shows the no-track text;
					// otherwise the title is blanked.
					if (radio.statusText == null || radio.statusText.equals(radio.getString(R.string.no_track)))
						break;

					radio.setTrackTitle("");
					break;

				default:
					break;
			}
			// Runs after every state, so each row redraws with the new player state.
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();

		}
		else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action))
		{
			int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
			if (radio.seekBar != null)
			{
				radio.seekBar.setProgress(seekPosition);
				radio.setElapsedText(TimeFormatter.format(seekPosition));
			}
			else
			{
				// Without a seek bar, only the elapsed text follows the position.
				int time = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
				radio.setElapsedText(TimeFormatter.format(time));
			}
		}
		else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			String text = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
			if (text == null || text.length() == 0)
			{
				text = radio.getString(R.string.no_track);
			}
			// Sticky title.
			else if (radio.audioService != null && radio.audioService.getPlayerState() == PlayerState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
			{
				// A non-empty text is replaced by an empty title while the service is stopped and
				// the screen shows something other than the no-track string.
				text = "";
			}
	
			radio.setTrackTitle(text);
		}
		else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action))
		{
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
