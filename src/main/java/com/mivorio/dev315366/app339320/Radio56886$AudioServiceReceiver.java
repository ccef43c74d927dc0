/*
 * Turns playback broadcasts into screen updates on the Radio56886 instance passed to the
 * constructor. Radio56886.onStart registers it for five actions and onStop unregisters it.
 * STATE_CHANGED sets the buttons, timer, seek bar and title for the new player state and then
 * redraws the list. POSITION_CHANGED moves the seek bar and clock, and NOW_PLAYING_TEXT_CHANGED
 * and ERROR set the title line.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio56886$AudioServiceReceiver extends BroadcastReceiver {
    final Radio56886 activity;

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // The service also broadcasts for playlists owned by other screens, so every action is
        // dropped unless the service's playlist is this activity's own.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);

                // The STATE extra must hold the exact name of a PlayerState constant: valueOf
                // throws IllegalArgumentException for any other name and NullPointerException when
                // the extra is missing.
                PlayerState playerState = PlayerState.valueOf(stateString);
                switch (playerState) {
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        // A new track starts from zero, so the timer, seek bar and clock are all
                        // reset before any POSITION_CHANGED arrives.
                        activity.resetPlaybackTimer();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;

                    case Stopped:
                        activity.resetProgress();
                        activity.updatePlayPauseButtons(false);
                        activity.resetPlaybackTimer();
                        // The title is cleared on stop unless it already shows the no_track text,
                        // which is left in place.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        activity.refreshPlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        activity.resetPlaybackTimer();
                        break;

                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Paused is the only state that starts the timer; Preparing, Stopped and
                        // Playing reset it instead.
                        activity.startPlaybackTimer();
                        break;

                    default:
                        break;
                }
                // Redrawing the list lets the rows change how they mark the current track after
                // each state change.
                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing extra counts as position 0, which shows as "0:00". Without a seek
                    // bar only the clock text is updated.
                    int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
                // An empty or missing text is shown as the no_track string. A real text is
                // replaced by "" when the service is stopped and the title is not already the
                // no_track text. For example, text "Song" with the service Stopped and the title
                // "Song" gives an empty title.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped &&
                        activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here
            } else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    // A null message leaves the title unchanged.
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * The receiver keeps a reference to the activity and calls its package-private methods and
     * fields directly.
     */
    public Radio56886$AudioServiceReceiver(Radio56886 activity) {
        super();
        this.activity = activity;
    }
}
