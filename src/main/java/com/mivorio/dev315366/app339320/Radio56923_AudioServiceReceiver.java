/*
 * Carries AudioService broadcasts to the radio activity's controls: player state, seek position,
 * now-playing text and errors. Every broadcast is ignored unless the service is playing the
 * activity's playlist, so another screen's playback leaves this screen unchanged. The receiver
 * writes the activity's seek bar, time text, title and play/pause buttons through its
 * package-private members, and redraws the list after each state change.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio56923_AudioServiceReceiver extends BroadcastReceiver {
	final Radio56923 radio;

	public Radio56923_AudioServiceReceiver(Radio56923 activity) {
		radio = activity;
	}
	
	/*
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
	@SuppressWarnings("unused")
    @Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if( radio.isPlayingThisPlaylist() ) {
			if( "com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action) ) {
				String stateName = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
				// valueOf throws when the STATE extra is missing or is not a PlayerState name.
				PlayerState state = PlayerState.valueOf(stateName);
				switch( state ) {
			    // On Preparing, the title is shown, pause replaces play, the ticker starts and the
			    // seek bar and time go back to zero.
			    case Preparing:
		        {
			    	if( radio.audioService != null ) {
		        		radio.setTrackTitle(radio.audioService.getCurrentTrackTitle());
		        	}
		            radio.updatePlayPauseButtons(true);
					if( radio.progressTicker != null && radio.currentTimeView != null ) {
						radio.progressTicker.start();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					if( radio.seekBar != null ) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
		            break;
		        }
			    case Playing:
		        	// On Playing, refreshPlaybackUi also schedules the one-second position
		        	// updates.
		        	radio.refreshPlaybackUi();
		            radio.updatePlayPauseButtons(true);
					if( radio.progressTicker != null && radio.currentTimeView != null ) {
						radio.progressTicker.start();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
				    break;
	            case Paused:
		            radio.updatePlayPauseButtons(false);
					if( radio.progressTicker != null ) {
						radio.progressTicker.stop();
					}
	            	break;
	            case Stopped:
	            {
	            	// The seek bar may have been cleared by onStop, so it is looked up again
	            	// before being reset.
	            	if( radio.seekBar == null ) {
	            		radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
	            	}
	            	if( radio.seekBar != null ) {
	            		radio.seekBar.setProgress(0);
	            	}
	            	radio.setTimeText("0:00");
		            radio.updatePlayPauseButtons(false);
					// On stop the ticker is stopped and the time shown.
					if( radio.progressTicker != null && radio.currentTimeView != null ) {
						radio.progressTicker.stop();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					// A title other than the no_track text is blanked, so no stale track name
					// remains after stopping.
					if( radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)) ) {
						radio.setTrackTitle("");
					}
			    	break;
	            }
				}
				// The list is redrawn after every state change so row highlights follow the
				// player.
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if( adapter != null ) {
				    adapter.notifyDataSetChanged();
				}
			}
			else if( "com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action) ) {
				if( radio.seekBar != null ) {
					// A missing SEEK_POSITION extra counts as 0 and shows "0:00".
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					radio.setTimeText(TimeFormatter.format(seekPosition));
				}
				else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if( "com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) ) {
				String text = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track string. While the player is stopped, non-empty
				// text is blanked unless no_track is already the title, which matches the Stopped
				// handling above.
				if( text == null || text.length() == 0 ) {
					text = radio.getString(R.string.no_track);
				}
				else if( radio.audioService != null ) {
					if( radio.audioService.getPlayerState() == PlayerState.Stopped ) {
						if( radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)) ) {
							text = "";
						}
					}
				}
				radio.setTrackTitle(text);
			}
			else if( "com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action) ) {
				// nothing to do
			}
			else if( "com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action) ) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
				// Error text replaces the track title; a null message leaves the title as it is.
				if( errorMessage != null ) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
