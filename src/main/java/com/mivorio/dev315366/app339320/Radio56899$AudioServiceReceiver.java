/*
 * Updates the Radio56899 screen's title, time label, seek bar, play/pause buttons and list from
 * the audio service's broadcasts. onReceive drops every broadcast unless the service is playing
 * this screen's playlist, then dispatches on the action. State changes drive the buttons, the
 * progress ticker and a list redraw. Position changes move the seek bar and the time text.
 * Now-playing text and error messages replace the title. It reads and writes the activity's
 * package-private fields directly, so it must be built with the live activity and registered by
 * it, which delivers broadcasts on the activity's main thread.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio56899$AudioServiceReceiver 
    extends BroadcastReceiver {

    /**
     * The activity whose fields every handler reads and writes; it is fixed at construction.
     */
    final Radio56899 radio;

    public Radio56899$AudioServiceReceiver(Radio56899 radio) {
        
        this.radio = radio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        String action = intent.getAction();
        
        // Broadcasts that arrive while the service plays another playlist are dropped, so this
        // screen never shows another playlist's position or state.
        if (radio.isServiceOnThisPlaylist()) {
            if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
                String stateExtra =
                    intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
                intent.getIntExtra
                    ("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE",
                        0);
                // The STATE extra must be the exact name of a PlayerState constant: valueOf throws
                // IllegalArgumentException for other text and NullPointerException when the extra
                // is missing.
                PlayerState state = PlayerState.valueOf(stateExtra);
                    switch(state) {
                        // Preparing resets the display for a fresh start: the title comes from the
                        // service, pause is shown, and the seek bar and time both go to 0:00.
                        case Preparing:
                            if (radio.audioService != null) {
                                radio.setTrackTitle(
                                    radio.audioService.getNowPlayingText());
                            }
                            radio.updatePlayPauseButtons(true);
                            // The ticker is started only on Paused; here it is stopped and the
                            // time label forced visible, so the label always ends up shown
                            // whatever the ticker last did to it.
                            if (radio.progressTicker != null &&
                                radio.timeCurrentView != null) {
                                radio.progressTicker.stop();
                                radio.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                          
                            if (radio.seekBar != null) {
                                radio.seekBar.setProgress(0);
                            }
                            radio.setTimeCurrent("0:00");
                            
                            break;
                        // Playing defers to updatePlaybackUi, which reads the position from the
                        // service and schedules the one-second time updates.
                        case Playing:
                            radio.updatePlaybackUi();
                            radio.updatePlayPauseButtons(true);
                            if (radio.progressTicker != null &&
                                radio.timeCurrentView != null) {
                                radio.progressTicker.stop();
                                radio.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            
                            break;
                        // The time label is not reset here, so it keeps the paused position while
                        // the ticker runs.
                        case Paused:
                            
                            radio.updatePlayPauseButtons(false);
                            if (radio.progressTicker != null) {
                                radio.progressTicker.start();
                            }
                            
                            break;
                        case Stopped:
                            // onStop clears the seek bar reference, so it is looked up again
                            // before being reset.
                            if (radio.seekBar == null) {
                                radio.seekBar =
                                    (SeekBar)
                                        radio.findViewById(R.id.seekbar);
                            }
                            if (radio.seekBar != null) {
                                radio.seekBar.setProgress(0);
                            }
                            radio.setTimeCurrent("0:00");
                            
                            radio.updatePlayPauseButtons(false);
                            if (radio.progressTicker != null &&
                                radio.timeCurrentView != null) {
                                radio.progressTicker.stop();
                                radio.timeCurrentView.setVisibility(View.VISIBLE);
                                                        
                            }
                            // The title is cleared only when it holds real text; a null title or
                            // the no-track placeholder is left as it is.
                            if (radio.statusText != null && !radio.statusText.equals(
                                radio.getString(R.string.no_track))) {
                                radio.setTrackTitle("");   
                                
                            }
                            
                            break;
                        default:
                            break;
                    }
                    
                    // Every state change redraws the list, so the rows built from the playlist
                    // follow the new state.
                    BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
            } else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
                // SEEK_POSITION defaults to 0 when it is missing. The same value feeds setProgress
                // and TimeFormatter.format, so the bar and the text agree; with no seek bar only
                // the text changes.
                if (radio.seekBar != null) {
                    int seekPosition = 
                        intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    
                    radio.setTimeCurrent(
                        TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = 
                        intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    radio.setTimeCurrent(
                        TimeFormatter.format(seekPosition));
                }
                
            } else if 
                ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {                
                String nowPlayingText =
                    intent.getStringExtra
                        ("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no-track string instead of a blank title.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = radio.getString(R.string.no_track);
                    
                } else {
                    // While the service is stopped and the title already holds something other
                    // than the no-track string, the incoming text becomes an empty title, which
                    // matches what the Stopped case does.
                    if (radio.audioService != null && 
                            radio.audioService.getPlayerState() == PlayerState.Stopped) {
                        if (radio.statusText != null && 
                                !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            nowPlayingText  = "";
                            
                        }
                    }
                }           
                
                radio.setTrackTitle(nowPlayingText);
                
            } else if (
                "com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
                
            } else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
                // A broadcast without a message leaves the current title unchanged.
                String msg =
                    intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                if (msg != null) {
                    radio.setTrackTitle(msg);
                }
            }
        }
    }  
    
    
}
