/*
 * Listens for the audio service's playback broadcasts and mirrors them onto the activity's seek
 * bar, time text, title and play/pause buttons. Every action is ignored unless isPlayingPlaylist
 * reports that the service holds the activity's own playlist, so broadcasts about another playlist
 * leave the screen alone. STATE_CHANGED switches on the PlayerState named in its extra and then
 * asks the list adapter to redraw its rows. POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED and ERROR
 * each update a single widget. The receiver writes straight into package-visible fields of the
 * activity it was built with, such as seekBar, timeView and statusText.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio56932$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose widgets, fields and service reference every broadcast updates; fixed at
	 * construction.
	 */
	final Radio56932 radio;
	
	public Radio56932$AudioServiceReceiver(Radio56932 radio) {
		super();
		this.radio=radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action, stateName;
		
		action=intent.getAction();
        // Gate for all actions: when no service is bound, or the service holds a different
        // playlist, the broadcast is dropped.
        if(radio.isPlayingPlaylist()) {
        	if("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {        		
        		stateName=intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
        		intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
        		// Enum.valueOf throws IllegalArgumentException for an unknown name and
        		// NullPointerException when the STATE extra is missing, so the sender must always
        		// supply a valid PlayerState constant name.
        		switch(PlayerState.valueOf(stateName)) {
	        	case Stopped:
	        		// Clear the seek bar and the time.
	    			// Update seek bar.
	            	if(radio.seekBar==null) {
	            		// Looked up again here because the activity's onStop sets seekBar to null.
	            		radio.seekBar=(SeekBar)radio.findViewById(R.id.seekbar);
	            	}
	            	if(radio.seekBar!=null) {
	            		radio.seekBar.setProgress(0);
	            	}
	            	
	            	radio.setTimeText("0:00");	            	    			
	    			radio.updatePlayPauseButtons(false);
	    			// Ends any blink started by the Paused case and makes sure the time text is
	    			// showing.
	    			if(radio.progressTimer!=null && radio.timeView!=null) {
	    				radio.progressTimer.stopBlink();
	    				radio.timeView.setVisibility(View.VISIBLE);
	    			}
	    			
				    // Clear the title if it is not the expected stopped title.
					if(radio.statusText!=null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
	        		break;
	        	// updatePlaybackUi also reschedules the one-second progress runnable when the
	        	// service reports it is playing.
	        	case Playing:
	        		// Show the playing track.
	        		radio.updatePlaybackUi();
	    			
	    			radio.updatePlayPauseButtons(true);
	    			if(radio.progressTimer!=null && radio.timeView!=null) {
	    				radio.progressTimer.stopBlink();
	    				radio.timeView.setVisibility(View.VISIBLE);
	    			}				        		
	        		break;
	        	// Only the buttons and the blink change; the time text keeps showing the paused
	        	// position.
	        	case Paused:
	        		// Show the paused track.
    	    		radio.updatePlayPauseButtons(false);
    	    		if(radio.progressTimer!=null) {
    	    			radio.progressTimer.startBlink();
    	    		}				        		
	        		break;
	        	// A new track is loading, so the seek bar and time are reset to zero and the title
	        	// comes from the service's now-playing text.
	        	case Preparing:
		    		// Show loading title.
	        		if(radio.audioService!=null) {
	        			radio.setTrackTitle(radio.audioService.getNowPlayingText());
	        		}
		    		
		    		// Update the buttons.
		    		radio.updatePlayPauseButtons(true);
		    		if(radio.progressTimer!=null && radio.timeView!=null) {
	    				radio.progressTimer.stopBlink();
	    				radio.timeView.setVisibility(View.VISIBLE);
	    			}
					if(radio.seekBar!=null) {
						radio.seekBar.setProgress(0);				        			    		
		    		}
					radio.setTimeText("0:00");
					break;
	        	default:
	        		break;
	        	}
	        	// Update play/stop button state.
	        	{
                    // Runs after every STATE_CHANGED, including unhandled states, so each row can
                    // redraw with the new play state.
                    BaseAdapter baseAdapter;
        		
                    baseAdapter=(BaseAdapter)radio.getListAdapter();
                    if(baseAdapter!=null) {
                    	baseAdapter.notifyDataSetChanged();
                    }
        		
	        	}
        	} else if("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
        		// Update the progress and time indicators.
        		if(radio.seekBar!=null) {
        			int position;
        			
        			// SEEK_POSITION defaults to 0 when absent; the same value drives both the seek
        			// bar progress and the formatted time.
        			position=intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
        			radio.seekBar.setProgress(position);
        		    {
                        radio.setTimeText(TimeFormatter.format(position));
                    }
	        	} else {
	        		// Without a seek bar only the time text is updated.
	        		int position;
	        		
	        		position=intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
	        		radio.setTimeText(TimeFormatter.format(position));
	        	}		
        	} else if("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        		String title;
        		
	        	// Update track title.
	        	title=intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
	        	// Missing or empty text becomes the no-track string. Otherwise, while the service
	        	// is Stopped and the current title is not that string, the title is blanked; e.g.
	        	// text "Song A" arriving while Stopped with statusText "Song B" leaves an empty
	        	// title.
	        	if(title==null || title.length()==0) {
	    			title=radio.getString(R.string.no_track);
	    		} else if(radio.audioService!=null && radio.audioService.getPlayerState()==PlayerState.Stopped) {
	    			// Clear the title if it is not the expected stopped title.
					if(radio.statusText!=null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						title="";
					}
	    		}
	        	radio.setTrackTitle(title);
            } else if("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
            	// Nothing to update.
            } else if("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
            	String errMsg;

            	// Update the title with the error message.
            	errMsg=intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
		    	// A missing message leaves the current title untouched.
		    	if(errMsg!=null) {
		    		radio.setTrackTitle(errMsg);
		    	}
            }
        }
	}
}
