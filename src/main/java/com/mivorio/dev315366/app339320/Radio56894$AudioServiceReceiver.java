/*
 * Turns the audio service's broadcasts into updates of the radio screen passed to its constructor.
 * State changes set the buttons, seek bar, time blinking and title. Position broadcasts move the
 * seek bar and the time. Now-playing and error broadcasts rewrite the title. Nothing happens
 * unless the service is playing this screen's own playlist.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio56894$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio56894 activity;

	public Radio56894$AudioServiceReceiver(Radio56894 parent)
	{
		activity = parent;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if (activity.isServicePlayingPlaylist())
		{
			if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
				int player = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or is not the exact name of a
				// PlayerState constant.
				PlayerState st = PlayerState.valueOf(state);
				switch (st)
				{
				case Stopped:
					activity.resetProgress();
					activity.updatePlayPauseButtons(false);
					activity.stopTimeBlinking();
					// Stopping blanks the title unless it already reads the no-track text, which
					// then stays visible.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						activity.setTrackTitle("");
					}
					break;
				case Preparing:
					if (activity.audioService != null)
					{
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlinking();
					if (activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					activity.setElapsedText("0:00");
					break;
				case Playing:
					activity.refreshNowPlaying();
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlinking();
					break;
				case Paused:
					// Paused is the only state that starts the elapsed-time blinking; Stopped,
					// Preparing and Playing all stop it.
					activity.updatePlayPauseButtons(false);
					activity.startTimeBlinking();
					break;
				default:
					break;
				}
				// The list is told its data changed after any state broadcast, so its rows are
				// redrawn.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					// When the seek bar has not been looked up yet, only the time text follows
					// SEEK_POSITION.
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					// set elapsed time text
					activity.setElapsedText(TimeFormatter.format(seekPosition));
				}
				else
				{
					// refresh the time display
					int progressPos = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					activity.setElapsedText(TimeFormatter.format(progressPos));
				}
			}
			else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String str = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
				// A missing or empty text is shown as the no-track string.
				if (str == null || str.length() == 0)
				{
					str = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null
						&& activity.audioService.getPlayerState() == PlayerState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track)))
				{
					// While the service is stopped, a non-empty text blanks the title instead,
					// unless the title already reads no-track.
					str = "";
				}

				activity.setTrackTitle(str);
			}
			else if (!"com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action))
			{
				// TRACK_CHANGED passes the filter but has no effect here; only ERROR reaches this
				// branch, and a null message leaves the title unchanged.
				String message = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
				if (message != null)
				{
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
