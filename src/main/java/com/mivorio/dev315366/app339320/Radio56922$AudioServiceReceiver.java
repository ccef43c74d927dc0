/*
 * Keeps the owning Radio56922 activity's playback controls in step with broadcasts from the audio
 * service. onReceive first asks the activity whether the service's playlist has the same tracks as
 * its own, and drops the broadcast if not. It then branches on the action. State changes switch
 * the play/pause buttons, time blinking, seek bar and title and redraw the list. Position changes
 * move the seek bar and time text, now-playing changes set the title, and errors show their
 * message as the title.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Listens for broadcasts from the audio service.
 */
public class Radio56922$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose fields and methods every branch reads and writes; it is assigned once here
     * and never null-checked in onReceive, so the constructor must be given a live activity.
     */
    final Radio56922 activity;

    public Radio56922$AudioServiceReceiver(Radio56922 activity) {
        super();
        this.activity = activity;
    }

    /**
     * Handles the call back when a broadcast intent arrives.
     *
     * @param pContext The context.
     * @param pIntent The intent.
     */
    @Override
    public void onReceive(final Context pContext, final Intent pIntent) {
        final String action = pIntent.getAction();
        // Gate for every action, errors included: the activity must hold a playlist and a bound
        // service whose playlist has the same tracks, otherwise the broadcast has no effect on the
        // screen.
        final boolean listensOk = activity.isServicePlayingPlaylist();
        if (listensOk) {
            if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
                final String status = pIntent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
                pIntent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // PlayerState constant, and NullPointerException when the STATE extra is absent.
                final PlayerState state = PlayerState.valueOf(status);
                switch (state) {
                case Playing:
                    // Passing true lets updatePlayPauseButtons decide from
                    // isServicePlayingPlaylist, so the pause button shows; refreshPlaybackUi
                    // re-reads the position and restarts the once-per-second updater, and the time
                    // stops blinking.
                    activity.refreshPlaybackUi();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlinking();
                    break;
                case Preparing:
                    // show the whole track title
                    if (activity.audioService != null) {
                        // While preparing, the title is taken from the service itself, and the
                        // seek bar and time text are reset to zero because there is no position
                        // yet.
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlinking();
                    // clear playtime
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }                       
                    activity.setTimeText("0:00");
                    break;
                case Stopped:
                    // clear play time
                    activity.clearPosition();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeBlinking();
                    // clear the track title
                    if (activity.statusText != null && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Paused:
                    // keep playing time
                    activity.updatePlayPauseButtons(false);
                    activity.startTimeBlinking();
                    // preserve the track title
                    break;
                default:
                    // unrecognized state
                    break;
                }
                // Redrawing after any state change lets the rows reflect the new state; the cast
                // requires the list adapter to be a BaseAdapter.
                final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // SEEK_POSITION falls back to 0 when missing; the same value drives the seek
                    // bar and, through TimeFormatter, the time text, and without a seek bar only
                    // the text changes.
                    final int position = pIntent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                } else {
                    final int position = pIntent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                final String nowPlaying = pIntent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no_track string. Non-empty text is replaced by
                // "" when the service is Stopped and the title is not no_track, so a stopped
                // player does not bring back an old title; e.g. Stopped with title "Song" gives
                // "".
                String newText = "";
                if ((nowPlaying != null) && (nowPlaying.length() != 0)) {
                    newText = nowPlaying;
                    if (activity.audioService != null) {
                        final PlayerState state = activity.audioService.getState();
                        if (state == PlayerState.Stopped && activity.statusText != null) {
                            if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                                newText = "";
                            }
                        }
                    }
                } else {
                    newText = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(newText);
            } else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to update
            } else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
                // The error message replaces the track title; a missing message leaves the title
                // unchanged.
                String error = pIntent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                if (error != null) {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
