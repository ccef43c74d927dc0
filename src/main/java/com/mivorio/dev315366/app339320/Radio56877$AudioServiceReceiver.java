/*
 * Mirrors the audio service's playback broadcasts in the radio list activity's views, but only
 * while the activity's playlist matches the one the service holds. State changes reset or restore
 * the seek bar, the time label, the play/pause buttons and the title, then redraw the list rows.
 * Position changes move the seek bar and the time label. Now-playing text and error messages go to
 * the title. The receiver reads and writes the activity's package-private fields directly, so it
 * must only be registered while that activity is alive; onStart registers it and onStop
 * unregisters it.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio56877$AudioServiceReceiver extends BroadcastReceiver {
		
		/**
		 * Activity whose views and service reference every branch below updates; it is fixed at
		 * construction.
		 */
		final Radio56877 activity;
		
		public Radio56877$AudioServiceReceiver(Radio56877 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			// Broadcasts about some other playlist in the service are dropped, so this screen's
			// controls never show another list's playback.
			if (activity.isPlayingPlaylist()) {
				if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
					final String stateText = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
					final int playerType = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
					// The STATE extra must hold the exact name of a PlayerState constant;
					// Enum.valueOf throws for null or unknown names, and the exception leaves
					// onReceive.
					switch (PlayerState.valueOf(stateText)) {
						case Preparing: {
							if (activity.audioService != null) {
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
							}
							activity.updatePlayPauseButtons(true);
							// The Paused case starts refreshController, and stopping it here with
							// the label forced visible means a fresh track always shows its time.
							if (activity.refreshController != null && activity.timeCurrentView != null) {
								activity.refreshController.stop();
								activity.timeCurrentView.setVisibility(View.VISIBLE);
							}
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setCurrentTime("0:00");
							break;
						}
						case Playing: {
							activity.updatePlaybackUi();
							activity.updatePlayPauseButtons(true);
							if (activity.refreshController != null && activity.timeCurrentView != null) {
								activity.refreshController.stop();
								activity.timeCurrentView.setVisibility(View.VISIBLE);
							}
							break;
						}
						case Stopped: {
							// Unlike the other cases, Stopped looks the seek bar up again, because
							// onStop drops the cached reference and a stop can arrive before the
							// view is found again.
							if (activity.seekBar == null) {
								activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
							}
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setCurrentTime("0:00");
							activity.updatePlayPauseButtons(false);
							if (activity.refreshController != null && activity.timeCurrentView != null) {
								activity.refreshController.stop();
								activity.timeCurrentView.setVisibility(View.VISIBLE);
							}
							// A "no track" message already on screen is kept; any other title is
							// blanked once playback stops.
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}
							break;
						}
						case Paused: {
							activity.updatePlayPauseButtons(false);
							if (activity.refreshController != null) {
								activity.refreshController.start();
							}
							break;
						}
					}
					// Rows are redrawn after every state change, whichever case ran, so per-track
					// markers follow the new state.
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						// A missing SEEK_POSITION extra counts as 0. Without a seek bar, only the
						// time label is updated.
						int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setCurrentTime(TimeFormatter.format(position));
					}
					else {
						int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
						activity.setCurrentTime(TimeFormatter.format(position));
					}
				}
				else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
				}
				else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String trackTitle = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
					
					// Empty or missing text is shown as the no_track string rather than left
					// blank.
					if (trackTitle == null || trackTitle.length() == 0) {
						trackTitle = activity.getString(R.string.no_track);
					}
					else {
						if (activity.audioService != null) {
							PlayerState state = activity.audioService.getState();
							// While stopped, incoming text blanks the title unless it already
							// reads no_track, which matches what the Stopped case leaves on
							// screen.
							if (state == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								trackTitle = "";
							}
						}
					}
					activity.setTrackTitle(trackTitle);
				}
				else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
					final String error = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
					// A null message leaves the current title in place.
					if (error != null) {
						activity.setTrackTitle(error);
					}
				}
			}
		}
	}
