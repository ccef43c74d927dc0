/*
 * Updates the activity's player screen from audio service broadcasts: state changes, position
 * ticks, now-playing text and errors. It reads and writes the activity's package-visible fields
 * (seekBar, progressTicker, timeCurrentView, statusText, audioService) directly and calls its
 * helpers such as setTrackTitle, setTimeText and updatePlayButtons. Every broadcast, errors
 * included, is dropped unless the service is playing the activity's own list. After a state
 * change, the list adapter is told to redraw so the rows follow the new state.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio56900$AudioServiceReceiver extends BroadcastReceiver
{
    final Radio56900 radio;

    public Radio56900$AudioServiceReceiver(Radio56900 r)
    {
        radio = r;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        
        // Returns before any action is checked, so a service busy with a different list can never
        // overwrite this screen's title, clock or buttons.
        if ( !radio.isPlayingPlaylist() )
        {
            return;
        }
        
        if ( "com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action) )
        {
            String state = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
            // The player-type extra is read but its value is not kept or used.
            intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
            // PlayerState.valueOf throws if the state extra is missing (NullPointerException) or
            // is not an enum name (IllegalArgumentException), so the sender must always supply a
            // valid name.
            switch ( PlayerState.valueOf(state) )
            {
            case Stopped:
                // The seek bar is nulled in onStop, so it is looked up again here before being
                // reset to zero.
                if ( radio.seekBar == null )
                    radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
                if ( radio.seekBar != null )
                    radio.seekBar.setProgress(0);
                radio.setTimeText("0:00");

                radio.updatePlayButtons(false);

                //  Clear on-screen elements
                if ( radio.progressTicker != null && radio.timeCurrentView != null )
                {
                    // Stopping the ticker and forcing the clock VISIBLE leaves it shown, whatever
                    // state the ticker last left its visibility in; the same pair runs for
                    // Preparing and Playing.
                    radio.progressTicker.stop();
                    radio.timeCurrentView.setVisibility(View.VISIBLE);
                }
                
                //  Clear the track title
                if ( radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)) )
                    radio.setTrackTitle("");
                break;

            case Preparing:
                //  Show the service's now-playing text
                if ( radio.audioService != null )
                {
                    // While preparing, the title comes straight from the service rather than
                    // waiting for a NOW_PLAYING_TEXT_CHANGED broadcast.
                    radio.setTrackTitle(radio.audioService.getNowPlayingText());
                }
                
                radio.updatePlayButtons(true);

                if ( radio.progressTicker != null && radio.timeCurrentView != null )
                {
                    radio.progressTicker.stop();
                    radio.timeCurrentView.setVisibility(View.VISIBLE);
                }

                //  Make sure position clock is clear
                if ( radio.seekBar != null )
                    radio.seekBar.setProgress(0);
                radio.setTimeText("0:00");
                break;

            case Playing:
                // updateNowPlaying sets the clock and, while the service is playing, reposts
                // refreshRunnable one second later.
                radio.updateNowPlaying();
                
                radio.updatePlayButtons(true);
                
                if ( radio.progressTicker != null && radio.timeCurrentView != null )
                {
                    radio.progressTicker.stop();
                    radio.timeCurrentView.setVisibility(View.VISIBLE);
                }
                break;
            
            case Paused:
                radio.updatePlayButtons(false);
                if ( radio.progressTicker != null )
                {
                    // Paused is the one state that starts the ticker; every other handled state
                    // stops it.
                    radio.progressTicker.start();
                }
                break;
            
            default:
                break;
            }
            
            //  Update status of list.
            BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
            // Runs after every state, including ones that hit the default branch, so list rows
            // always reflect the latest broadcast.
            if ( listAdapter != null )
                listAdapter.notifyDataSetChanged();
        }
        else if ( "com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action) )
        {
            //  Update position clock.
            if ( radio.seekBar != null )
            {
                // A missing position extra counts as 0, which shows as the same text the Stopped
                // branch sets.
                int seekPos = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                radio.seekBar.setProgress(seekPos);
                radio.setTimeText(TimeFormatter.format(seekPos));
            }
            else
            {
                // Without a seek bar only the clock text is updated.
                int seekPos = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                radio.setTimeText(TimeFormatter.format(seekPos));
            }
        }
        else if ( "com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) )
        {
            //  Change the text that's displayed
            String npText = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");

            // A missing or empty text shows the no-track string instead of a blank title.
            if ( npText == null || npText.length() == 0 )
            {
                npText = radio.getString(R.string.no_track);
            }
            else
            {
                //  Once the player has stopped, clear the title instead of showing stale text
                if ( radio.audioService != null && radio.audioService.getPlayerState() == PlayerState.Stopped &&
                     radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)) )
                {
                    npText = "";
                }
            }
            radio.setTrackTitle(npText);
        }
        else if ( "com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action) )
        {
        }
        else if ( "com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action) )
        {
            // A null message leaves the current title in place.
            String errorMsg = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
            if ( errorMsg != null )
            {
                radio.setTrackTitle(errorMsg);
            }
        }
    }

}
