/*
 * Turns broadcasts from the audio service into screen updates on the owning activity: play and
 * pause buttons, track title, seek bar, elapsed time and the list rows. A broadcast is acted on
 * only while the service holds the same playlist the activity shows. A state change reads a
 * PlayerState name from an extra and then redraws the list. A position change moves the seek bar
 * and time text, a now-playing change sets the title with a fallback, and an error shows its
 * message as the title. Radio56883 registers the receiver in onStart and unregisters it in onStop,
 * so the activity it updates is always started.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio56883$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose fields and methods each broadcast updates; fixed at construction.
     */
    final Radio56883 activity;

    public Radio56883$AudioServiceReceiver(Radio56883 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        
    	String action = intent.getAction();

        // isPlayingThisPlaylist is false while either audioService or the activity's playlist is
        // null, so nothing below runs before the service is bound and a playlist exists.
        if (activity.isPlayingThisPlaylist()) {

            if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
                // valueOf needs the extra to name a PlayerState constant exactly; an unknown name
                // throws IllegalArgumentException and a missing extra throws NullPointerException,
                // and neither is caught here.
                PlayerState state = PlayerState.valueOf(
                        intent.getStringExtra(
                                "com.mivorio.dev315366.app339320.extra.STATE"));
                int playerType = intent.getIntExtra(
                        "com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 
                        0);
                
                switch (state) {
                // Playing and Preparing both stop the trackInfoLoader timer, which also forces the
                // time view visible; Paused starts it, so the timer runs only while playback is
                // paused.
                case Playing:
                    activity.refreshPlaybackState();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTrackInfoLoader();
                    break;
                    
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startTrackInfoLoader();
                    break;
                    
                // The seek bar is reset directly only if the activity still holds one; onStop
                // nulls it, and unlike resetProgress this branch does not look it up again.
                case Preparing: {
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopTrackInfoLoader();
                    // Make sure we reset the progress indicator.
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeText("0:00");
                    break;
                }
                
                // The title is blanked unless statusText is null or already the no_track text, so
                // a "no track" message survives a stop while a real track title is cleared.
                case Stopped: {
                    // Make sure we reset the progress indicator.
                    activity.resetProgress();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTrackInfoLoader();
                    if (activity.statusText == null 
                            || activity.statusText.equals(activity.getString(R.string.no_track))) {
                    } else {
                        activity.setTrackTitle("");
                    }
                    break;
                }

                default:
                    break;
                }

                // The list is redrawn after every state change so rows reflect the new state; the
                // cast requires the list adapter to be a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches read the same SEEK_POSITION extra, defaulting to 0; the time text
                // is updated even when the seek bar has been dropped by onStop.
                if (activity.seekBar != null) {
                    
                    int seekPos = intent.getIntExtra(
                            "com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 
                            0);

                    activity.seekBar.setProgress(seekPos);
                    activity.setTimeText(TimeFormatter.format(seekPos));
                } else {
                    
                    int seekPos = intent.getIntExtra(
                            "com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 
                            0);

                    activity.setTimeText(TimeFormatter.format(seekPos));
                }

            } else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {

                String nowPlaying = 
                        intent.getStringExtra(
                                "com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no_track string. A real text is replaced
                // with "" when the service is Stopped and the current title is a real title, which
                // matches the clearing done by the Stopped branch.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else if (activity.audioService != null
                        && activity.audioService.getState() == PlayerState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlaying = "";
                }
                activity.setTrackTitle(nowPlaying);
                
            } else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                
                // A missing error message leaves the current title unchanged.
                if (status != null) {
                    activity.setTrackTitle(status);
                }
            }
        }
    }
}
