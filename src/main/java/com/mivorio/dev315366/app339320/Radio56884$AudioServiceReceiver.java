/*
 * Turns the audio service's playback broadcasts into updates of the radio activity's controls,
 * reading and writing the activity's package-visible fields directly. Nothing is done unless the
 * service is on the activity's own playlist, so broadcasts about another playlist leave this
 * screen alone. State changes drive the play and pause buttons, seek bar, elapsed time, blinking
 * timer and list rows. Position, now-playing text and error broadcasts update the time and the
 * title. The activity registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio56884$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once by the constructor; onReceive dereferences it without a null check.
	 */
	final Radio56884 activity;

	public Radio56884$AudioServiceReceiver(Radio56884 activity1) {
		activity = activity1;
	}

	public void onReceive(Context context, Intent intent) {
        BaseAdapter adapter;
        String action = intent.getAction();

        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
                // valueOf needs the extra to be an exact constant name: a missing extra throws
                // NullPointerException and an unknown name throws IllegalArgumentException.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                // A track is about to start, so the title comes from the service, the pause button
                // shows, blinking stops, and the seek bar and time restart from zero.
                case Preparing:
                    if (activity.audioService != null) {
                        String title = activity.audioService.getNowPlayingText();
                        activity.setTrackTitle(title);
                    }
                    activity.updatePlayPauseButtons(true);
                    if ((activity.seekUpdater != null) && (activity.currentTimeView != null)) {
                        activity.seekUpdater.stopBlinking();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setElapsedTime("0:00");
                    break;
                case Playing:
                    // updateNowPlaying reads the position from the service and schedules the
                    // one-second time updater.
                    activity.updateNowPlaying();
                    activity.updatePlayPauseButtons(true);
                    if ((activity.seekUpdater != null) && (activity.currentTimeView != null)) {
                        activity.seekUpdater.stopBlinking();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    if (activity.seekUpdater != null) {
                        // While paused the elapsed time blinks; the Preparing, Playing and Stopped
                        // branches stop it and set the view visible afterwards, so the time is not
                        // left in whatever visibility the blink reached.
                        activity.seekUpdater.startBlinking();
                    }
                    break;
                case Stopped:
                    if (activity.seekBar == null) {
                        // onStop drops the seekBar reference, so it is looked up again here before
                        // being reset.
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setElapsedTime("0:00");
                    activity.updatePlayPauseButtons(false);
                    if ((activity.seekUpdater != null) && (activity.currentTimeView != null)) {
                        activity.seekUpdater.stopBlinking();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    // The title is cleared unless it already shows the no-track text, so that
                    // placeholder survives a stop.
                    if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                default:
                    break;
                }
                // Rows are redrawn after every state change so list indicators follow the new
                // state.
                adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {

                if (activity.seekBar != null) {
                    // The seek position extra defaults to 0, which gives "0:00" when it is absent;
                    // without a seek bar only the text time is updated.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setElapsedTime(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    activity.setElapsedTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no-track string; non-empty text is blanked
                // when the service is already stopped and the title is not the placeholder,
                // matching the clearing done on Stopped.
                if ((title == null) || (title.length() == 0)) {
                    title = activity.getString(R.string.no_track);
                } else if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped) && (activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    title = "";
                }
                activity.setTrackTitle(title);
            } else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                // A null message leaves the current title unchanged.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
