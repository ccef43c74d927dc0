/*
 * Turns audio-service broadcasts into updates of the owning activity's transport controls, seek
 * bar, elapsed-time text and track title. Every broadcast is dropped unless the activity's
 * playlist is the one the service currently holds, so a screen showing another playlist is left
 * alone. State changes redraw the buttons and timer and then notify the list adapter so rows can
 * show the new state. Position, now-playing and error broadcasts touch only the views they
 * concern. The receiver reads and writes the activity's package-visible fields directly, and most
 * of those fields can be null, so uses are guarded.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Registered by the activity in onStart and unregistered in onStop, so it only runs while the
 * activity is started.
 */
public class Radio56933$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Back reference used for all view and service access; the receiver keeps no state of its own.
     */
    final Radio56933 activity;

    public Radio56933$AudioServiceReceiver(Radio56933 radio56933)
    {
        activity = radio56933;
    }

    /**
     * Dispatches on the intent action; the actions match the filter the activity builds in
     * onStart.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // isPlayingThisPlaylist is false while the service is unbound or holds another playlist,
        // so nothing below runs in those cases.
        if (activity.isPlayingThisPlaylist())
        {
            if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action))
            {
                // PlayerState.valueOf throws if this extra is missing (NullPointerException) or is
                // not a constant name (IllegalArgumentException), so the sender must always
                // include a valid state name.
                String newState = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
                int player = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);

                switch (PlayerState.valueOf(newState))
                {
                    case Paused:
                        // false shows the play button and hides pause, whatever the service is
                        // doing.
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTicker != null)
                        {
                            // The ticker blinks only in the paused state; every other state below
                            // stops it.
                            activity.progressTicker.startBlinking();
                        }
                        break;
                    // A track is about to start: show its title from the service, show pause, make
                    // the time visible and reset the seek bar and timer to the start.
                    case Preparing:
                        if (activity.audioService != null)
                        {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTicker != null && activity.currentTimeView != null)
                        {
                            activity.progressTicker.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        // updateNowPlaying also schedules the once-a-second progress refresh while
                        // the service reports it is playing.
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTicker != null && activity.currentTimeView != null)
                        {
                            activity.progressTicker.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Stopped:
                        // onStop clears seekBar, so the view is looked up again here before the
                        // reset.
                        if (activity.seekBar == null)
                        {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTicker != null && activity.currentTimeView != null)
                        {
                            activity.progressTicker.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared on stop unless it already shows the no-track text,
                        // which is left as it is.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // The adapter installed by refreshList is a PlaylistAdapter; the notify redraws
                // rows so the current track's state follows the new player state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action))
            {
                // Both branches update the timer text; the seek bar is moved only when the
                // activity still holds it, since onStop sets it to null.
                if (activity.seekBar != null)
                {
                    // The same value drives the seek bar progress and the formatted time, so both
                    // must use one unit.
                    int seekPos = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPos);
                    activity.setCurrentTimeText(TimeFormatter.format(seekPos));
                }
                else
                {
                    int seekPos = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    activity.setCurrentTimeText(TimeFormatter.format(seekPos));
                }
            }
            else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
                // A null or empty text is replaced by the no-track string, so the title is never
                // left blank for that case.
                if (nowPlaying == null || nowPlaying.length() == 0)
                {
                    nowPlaying = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped)
                {
                    // While the service is stopped, new text is suppressed (title blanked) unless
                    // the title currently shows the no-track string.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        nowPlaying = "";
                    }
                }
                activity.setTrackTitle(nowPlaying);
            }
            else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action))
            {
                // Track changes need no handling here.
            }
            else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action))
            {
                // A null message is ignored, so the previous title stays.
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
