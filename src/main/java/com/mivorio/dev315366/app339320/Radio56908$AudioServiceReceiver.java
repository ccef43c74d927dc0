/*
 * Receives player broadcasts and mirrors them into the list activity's playback controls, but only
 * while the activity's playlist is the one the audio service is playing. A state change stops or
 * starts the progress ticker, resets the seek bar and elapsed time, switches the play/pause
 * buttons, then redraws the list rows. Position broadcasts update the seek bar and time text.
 * Now-playing text and error broadcasts replace the track title. It reads and writes the
 * activity's package-visible fields directly, and the activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio56908$AudioServiceReceiver extends BroadcastReceiver {
	final Radio56908 activity;
	
	public Radio56908$AudioServiceReceiver(Radio56908 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// When another playlist or none is active in the service, every action below is dropped,
		// including errors and now-playing text.
		boolean updatePlayback = activity.isPlayingThisPlaylist();
		if(updatePlayback) {
			if("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold the exact name of a PlayerState constant, because
				// valueOf throws for any other string.
				switch(PlayerState.valueOf(state)) {
					case Stopped:
					{
						// The seek bar is looked up again here because the activity's onStop
						// clears the cached reference.
						if(activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if(activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
	
						activity.updatePlayPauseButtons(false);
						
						if(activity.progressUpdater != null && activity.timeCurrentView != null) {
							activity.progressUpdater.stop();
		    				activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						
						// A title counts as missing when statusText is null or still shows the
						// no-track placeholder. Only a real title is blanked on stop, so the
						// placeholder stays visible after playback ends.
						boolean missingTrackTitle = activity.statusText == null ||
													activity.statusText.equals(activity.getString(R.string.no_track));
						if(!missingTrackTitle) {
							String nowPlayingText = "";
							activity.setTrackTitle(nowPlayingText);
						}
					}
					break;
					case Preparing:
					{
						// Preparing shows the new track's title and resets the time to 0:00 before
						// any position broadcast has arrived.
						if(activity.audioService != null) {
							activity.setTrackTitle(activity.audioService
									.getCurrentTrackTitle());
						}
						activity.updatePlayPauseButtons(true);
						
						if (activity.progressUpdater != null && activity.timeCurrentView != null) {
							activity.progressUpdater.start();
		    				activity.timeCurrentView.setVisibility(View.VISIBLE);
						}

						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
					}
					break;
					case Playing:
						// Playing defers to updatePlaybackUi, which reads the title and elapsed
						// time from the service and schedules the one-second position refresh.
						activity.updatePlaybackUi();
						activity.updatePlayPauseButtons(true);
						
						if(activity.progressUpdater != null && activity.timeCurrentView != null) {
							activity.progressUpdater.start();
		    				activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					// Paused leaves the seek bar and time text where they are and only freezes the
					// ticker.
					case Paused:
						activity.updatePlayPauseButtons(false);
						
						if(activity.progressUpdater != null) {
							activity.progressUpdater.stop();
						}
						break;
				}

				// The list is redrawn after every state change so that rows can reflect the new
				// state. getListAdapter stays null until the activity's refreshList has run, hence
				// the check.
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if(listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
				// SEEK_POSITION feeds both the seek bar progress and TimeFormatter.formatTime.
				// Without a seek bar only the time text changes. A missing extra reads as 0.
				if (activity.seekBar != null) {
					int seekableByteMark = intent.getIntExtra(
							"com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekableByteMark);
					String timeStr = TimeFormatter.formatTime(seekableByteMark);
					activity.setTimeText(timeStr);
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					String timeStr = TimeFormatter.formatTime(seekPosition);
					activity.setTimeText(timeStr);
				}
			} else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
				// Null or empty text falls back to the no-track placeholder. Non-empty text is
				// blanked when the service is stopped and a real title is already shown, matching
				// what the Stopped branch above does.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
					boolean stoppedWithTitle = (activity.audioService != null) &&
							(activity.audioService.getPlayerState() == PlayerState.Stopped) &&
							(activity.statusText != null && !activity.statusText.equals(
							activity.getString(R.string.no_track)));
					if (stoppedWithTitle) {
						nowPlayingText = "";
					}
				}

				activity.setTrackTitle(nowPlayingText);
			} else if("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update.
			} else if("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
				// A null message leaves the current title untouched.
				String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
				if(errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
