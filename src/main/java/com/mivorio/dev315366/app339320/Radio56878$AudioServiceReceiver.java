/*
 * Mirrors the audio service's broadcasts onto the Radio56878 screen. Nothing happens unless the
 * activity's playlist is the one the service holds, so broadcasts about another playlist leave
 * this screen alone. A state change switches on the PlayerState name to set the play/pause
 * buttons, the blinking time ticker, the seek bar and the title, then redraws the list. Position
 * broadcasts move the seek bar and time text, and now-playing text and error broadcasts replace
 * the title.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio56878$AudioServiceReceiver extends BroadcastReceiver {
	final Radio56878 activity;
	
	public Radio56878$AudioServiceReceiver(Radio56878 activity) {
		super();
		
		this.activity = activity;
	}
	
	@Override
	public void onReceive(@SuppressWarnings("unused") Context context, Intent intent) {
		String action = intent.getAction();
		
		if(activity.isCurrentPlaylistPlaying()) {
			if("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
				
				// PlayerState.valueOf throws when the STATE extra is missing or names no constant,
				// so the sender has to put a valid name in every STATE_CHANGED broadcast.
				switch(PlayerState.valueOf(stateString)) {
					// A new track is starting: take its title from the service, stop any pause
					// blinking, and put the seek bar and time back to zero.
					case Preparing:
						if(activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						
						activity.updatePlayPauseButtons(true);
						
						if(activity.progressTicker != null && activity.currentTimeView != null) {
							activity.progressTicker.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						
						if(activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						
						activity.setTimeText("0:00");
						
						break;
					// refreshPlaybackUi fills in the position and schedules the position updater;
					// the ticker is then stopped so the time view stays visible.
					case Playing:
						activity.refreshPlaybackUi();
						
						activity.updatePlayPauseButtons(true);
						
						if(activity.progressTicker != null && activity.currentTimeView != null) {
							activity.progressTicker.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						
						if(activity.progressTicker != null) {
							activity.progressTicker.startBlinking();
						}
						
						break;
					case Stopped:
						// onStop clears seekBar, so it is looked up again before the reset.
						if(activity.seekBar == null) {
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}
						
						if(activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						
						activity.setTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						
						if(activity.progressTicker != null && activity.currentTimeView != null) {
							activity.progressTicker.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						
						// The title is blanked unless it already shows the no-track text, so that
						// placeholder survives a stop.
						if(activity.statusText != null && !activity.statusText.equals(
								activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						
						break;
					default:
						break;
				}
				
				// Rows draw the playing state, so the adapter is told to redraw after any state
				// change.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
				// A missing SEEK_POSITION extra counts as 0, the start of the track; without a
				// seek bar only the time text moves.
				if(activity.seekBar != null) {
					int currentPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					
					activity.seekBar.setProgress(currentPosition);
					activity.setTimeText(TimeFormatter.format(currentPosition));
				} else {
					int currentPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					
					activity.setTimeText(TimeFormatter.format(currentPosition));
				}
			} else if("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String s = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
				
				// Empty or missing text shows the no-track placeholder; when the service has
				// stopped, any other title is blanked, matching the Stopped branch above.
				if(s == null || s.length() == 0) {
					s = activity.getString(R.string.no_track);
				} else {
					if(activity.audioService != null) {
						if(activity.audioService.getState() == PlayerState.Stopped) {
							if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								s = "";
							}
						}
					}
				}
				
				activity.setTrackTitle(s);
			} else if("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
			} else if("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
				String s = null;
				
				s = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
			
				// An error broadcast without a message leaves the title as it is.
				if(s != null) {
					activity.setTrackTitle(s);
				}
			}
		}
	}
}
