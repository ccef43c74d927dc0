/*
 * Turns the audio service's broadcasts into updates of the radio activity's controls. onStart
 * registers it for the state, position, now-playing text, track and error actions, and onStop
 * unregisters it. It reads and writes the activity's package-visible fields (audioService,
 * seekBar, statusText) and calls the activity's helpers directly. A state change sets the
 * play/pause buttons, the blinking of the time display, the seek bar and the title, then makes the
 * list adapter redraw. A position broadcast updates the time text, and also the seek bar's
 * progress while the seek bar exists.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio56904$AudioServiceReceiver extends BroadcastReceiver {

		  		final Radio56904 activity;
		  		
		  		/**
		  		 * Stored once; onStart constructs it with the activity that registers it, and
		  		 * every handler dereferences that activity.
		  		 */
		  		public Radio56904$AudioServiceReceiver(Radio56904 activity2) {
		  			activity = activity2;
					}
		  		
		      @Override
		      public void onReceive(Context context, Intent intent) {
		      	String intentAction = intent.getAction();
		      
		        /**
		         * Ignore all broadcasts if we are not the active track/playlist
		         */
		        if (activity.isPlaylistActive()) {
		          if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(intentAction)) {
		            final String state = 
		                intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
		            intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
		            // PlayerState.valueOf needs the extra to be the exact name of a constant: an
		            // unknown name throws IllegalArgumentException, a missing extra throws
		            // NullPointerException, and either propagates out of onReceive.
		            final PlayerState enumState = PlayerState.valueOf(state);
		              
		            	switch (enumState) {
		              // Preparing resets the seek bar and the time to zero and shows the pause
		              // button; the title is refreshed from the service only when one is bound.
		              case Preparing:
		            		if (activity.audioService != null) {
		            			activity.setTrackTitle(activity.audioService.getNowPlayingText());
		            		}
		                activity.updatePlayPauseButtons(true);
		                activity.stopBlinking();
		                if (activity.seekBar != null) {
		                	activity.seekBar.setProgress(0);
		                }
		                activity.setCurrentTime("0:00");
		                break;
		              case Playing:
		              	activity.updateNowPlaying();
		              	activity.updatePlayPauseButtons(true);
		              	activity.stopBlinking();
		                break;
		              // Paused shows the play button and makes the time display blink until a
		              // later Preparing, Playing or Stopped state stops it.
		              case Paused:
		              	activity.updatePlayPauseButtons(false);
		              	activity.startBlinking();
		                break;
		              case Stopped:
		            	  // Stopped clears the title unless it already shows the no-track string,
		            	  // so a stopped player leaves either that string or an empty title.
		            	  activity.resetSeekBar();
		                activity.updatePlayPauseButtons(false);
		                activity.stopBlinking();
		                
		                if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
		                	activity.setTrackTitle("");
		                }
		                break;
		              default:
		                break;
		              }

		              // Runs after every state, including ones the switch ignores, so the list
		              // rows redraw with the new state.
		              BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
		              if (listAdapter != null) {
		                listAdapter.notifyDataSetChanged();
		              }
		          } else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(intentAction)) {
		        	  // onStop sets seekBar to null, so after that only the time text is updated;
		        	  // the position extra defaults to 0 and is formatted by TimeFormatter.
		        	  if (activity.seekBar != null) {
			          int position = 
			              intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
			          	activity.seekBar.setProgress(position);
			          	String timeStr = TimeFormatter.format(position);
			            activity.setCurrentTime(timeStr);
		        	  } else {
		              int position = 
		                  intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
		              String timeStr = TimeFormatter.format(position);
		              activity.setCurrentTime(timeStr);
		        	  }
			        } else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
			        	String text = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
		          // A missing or empty text shows the no-track string; non-empty text is replaced
		          // by an empty title while the service is stopped and the title is not already
		          // the no-track string.
		          if (text == null || text.length() == 0) {
		          	text = activity.getString(R.string.no_track);
		          } else {
			          if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
			              if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
			            	  text = "";
			              }
			          }
		          }
			        	activity.setTrackTitle(text);
			        } else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(intentAction)) {
			        	// Nothing to update when the track changes
		          } else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(intentAction)) {
		          	String errorMessage = 
		          			intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
		          	// Broadcasts without a message leave the title as it was.
		          	if (errorMessage != null) {
		          		activity.setTrackTitle(errorMessage);
		          	}
		          }
		        }
		      }
		    }
