/*
 * Turns the audio service's broadcasts into updates on the Radio56875 screen. State changes switch
 * the play/pause buttons, the loading indicator, the seek bar and the elapsed time. Position
 * changes move the seek bar and the time text, and now-playing text and error messages go to the
 * track title. Every broadcast is dropped unless isPlayingHere reports that the service plays the
 * activity's own playlist. The receiver reads and writes the activity's package-private fields
 * directly, and the activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio56875$AudioServiceReceiver extends BroadcastReceiver {
	
	final Radio56875 radio;
	
	public Radio56875$AudioServiceReceiver(final Radio56875 radio) {
		
		super();
		
		this.radio = radio;
	}
	
	@Override
	public void onReceive(final Context context,
						  final Intent intent) {
		
		final String action = intent.getAction();
		// Without this check, playback of some other list would overwrite this screen's buttons,
		// title and time.
		if(radio.isPlayingHere()) {

			if("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
				
				intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
				
				// Update the play/pause buttons based on the state information.
				final PlayerState newState = PlayerState.valueOf(intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE"));
				// PlayerState.valueOf throws IllegalArgumentException for a name that is not a
				// PlayerState, and NullPointerException when the STATE extra is absent.
				switch(newState) {
				
				case Playing:
					
					radio.updatePlaybackStatus();
					radio.updatePlayPauseButtons(true);

					// Paused starts the loading indicator, so Playing, Preparing and Stopped stop
					// it and make the time text visible again; both views must exist for this.
					if((radio.loadingIndicator != null) && (radio.timeCurrentText != null)) {
						
						radio.loadingIndicator.stop();
						radio.timeCurrentText.setVisibility(View.VISIBLE);
					}					
					break;
					
				case Preparing:

					// STATE_CHANGED carries no title, so the text comes from the service itself.
					if(radio.audioService != null)
				    	radio.setTrackTitle(radio.audioService.getNowPlayingText());

					radio.updatePlayPauseButtons(true);
					
					if((radio.loadingIndicator != null) && (radio.timeCurrentText != null)) {
						
						radio.loadingIndicator.stop();
						radio.timeCurrentText.setVisibility(View.VISIBLE);
					}										

					if(radio.seekBar != null)
						radio.seekBar.setProgress(0);
					// A track that is only preparing has no position yet, so the bar and the text
					// start from 0:00.
					radio.setElapsedTime("0:00");					
					break;
					
				case Paused:
					
					radio.updatePlayPauseButtons(false);
					
					if(radio.loadingIndicator != null)
						radio.loadingIndicator.start();
					break;
					
				case Stopped:
					
					// onStop sets seekBar to null, so the view is looked up again here before it
					// is reset.
					if(radio.seekBar == null)
						radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
					if(radio.seekBar != null)
						radio.seekBar.setProgress(0);
					radio.setElapsedTime("0:00");
					
					radio.updatePlayPauseButtons(false);
					if((radio.loadingIndicator != null) && (radio.timeCurrentText != null)) {
						
						radio.loadingIndicator.stop();
						radio.timeCurrentText.setVisibility(View.VISIBLE);
					}

					// The title is cleared only when it differs from the no-track text. For
					// example, 'Song A' becomes empty after a stop, while the no-track placeholder
					// stays.
					if((radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track)))
						radio.setTrackTitle("");					
					break;
				}
				
		    	// Redraws the list rows so each row reflects the new player state.
		    	final BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();    	
		    	if(adapter != null)
		    		adapter.notifyDataSetChanged();				
			} else if("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
				
				// The same position value drives the seek bar and the formatted time; without a
				// seek bar, only the time text changes.
				if(radio.seekBar != null) {
					
					final int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					radio.setElapsedTime(TimeFormatter.format(seekPosition));					
				} else {
					
					final int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					radio.setElapsedTime(TimeFormatter.format(seekPosition));										
				}				
			} else if("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				
				String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to the no-track string. Otherwise a stopped
				// player blanks the title, matching the Stopped case above.
				if((nowPlaying == null) || (nowPlaying.length() == 0))
					nowPlaying = radio.getString(R.string.no_track);
				else if(radio.audioService != null) {
					
					final PlayerState state = radio.audioService.getPlayerState();				
					if((state == PlayerState.Stopped) && (radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track)))
						nowPlaying = "";						
				}
				radio.setTrackTitle(nowPlaying);				
			} else if("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
					    	
			} else if("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
				
				final String errorMsg = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
		    	// An error broadcast without a message leaves the title as it was.
		    	if(errorMsg != null)
		    		radio.setTrackTitle(errorMsg);					
			}
		}
	}
}
