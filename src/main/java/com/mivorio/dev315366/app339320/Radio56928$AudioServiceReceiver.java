/*
 * Keeps the activity's player controls in step with AudioService broadcasts. onReceive dispatches
 * on the intent action, and for every action it first requires isPlayingPlaylist, so broadcasts
 * that arrive while the service holds a playlist from another source change nothing. State changes
 * toggle the play and pause buttons, start or stop the progress timer and reset the seek bar.
 * Position updates move the seek bar and time text, and text and error broadcasts replace the
 * track title. All writes go through the activity's package-visible fields and methods, such as
 * seekBar, statusText, audioService and setTrackTitle.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the player controls from AudioService broadcasts.
 */
public class Radio56928$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once in the constructor. Radio56928.onStart builds a new receiver whenever none is
     * registered, and onStop unregisters and drops it.
     */
    final Radio56928 activity;

    public Radio56928$AudioServiceReceiver(Radio56928 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // False when the activity has no playlist, the service is not bound, or the service's
        // playlist has another source; in those cases the broadcast is ignored entirely.
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
                // The STATE extra must hold a PlayerState constant name, because Enum.valueOf
                // below throws NullPointerException when it is missing and
                // IllegalArgumentException for any other string.
                final String state = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);

                // Update UI
                switch (PlayerState.valueOf(state)) {
                    case Playing:
                        // refreshPlaybackUi reschedules progressRunnable one second ahead while
                        // the service plays, so the position text keeps updating without the
                        // timer.
                        activity.refreshPlaybackUi();
                        activity.updatePlayButtons(true);

                        // Stop the timer and keep the time visible
                        activity.stopProgressTimer();
                        break;
                    case Paused:
                        // Paused shows the play button again. The timer runs only in this state;
                        // Playing, Preparing and Stopped each stop it.
                        activity.updatePlayButtons(false);

                        // Start the timer while paused
                        activity.startProgressTimer();
                        break;
                    case Preparing:
                        // Preparing reads the title straight from the service; when audioService
                        // is null the previous title stays.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        activity.updatePlayButtons(true);

                        // Stop the timer and keep the time visible
                        activity.stopProgressTimer();

                        // Reset the seek bar to the beginning
                        if (activity.seekBar != null) {
                            // Unlike resetSeekBar in the Stopped case, this path does not look the
                            // seek bar up again, so after onStop has cleared the field only the
                            // time text resets.
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    case Stopped:

                        // Reset seekbar to beginning
                        activity.resetSeekBar();

                        // Back to Play button
                        activity.updatePlayButtons(false);

                        // Stop the timer and keep the time visible
                        activity.stopProgressTimer();

                        // Clear the track title unless it already shows "no track"
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            // statusText holds the last text passed to setTrackTitle; when it is
                            // null the title is left untouched as well.
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                
                // Refresh the list so it shows the new state
                final BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                // Runs after every state, handled or not; notifyDataSetChanged makes the list
                // redraw its rows with the new state.
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                
            } else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches read SEEK_POSITION with 0 as the default and format it through
                // Radio56928.formatTime; only the seek bar update depends on the field still being
                // set.
                if (activity.seekBar != null) {
                    // SeekBar
                    final int pos = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);

                    // Time text
                    activity.setTimeText(Radio56928.formatTime(pos));
                } else {
                    final int pos2 = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    activity.setTimeText(Radio56928.formatTime(pos2));
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to the no_track string, which is shown even
                // while stopped.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else {
                    // Keep the title cleared while the player is stopped
                    if (activity.audioService != null && (activity.audioService.getState() == PlayerState.Stopped)) {
                        // While stopped, a title already set to anything other than no_track is
                        // blanked again, so a stop keeps the title empty. For example, statusText
                        // "" with new text "Song" still yields "". A title showing no_track, or a
                        // null statusText, takes the new text.
                        if (activity.statusText != null && !activity.statusText.equals(activity
                                .getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update
            } else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
                // A null message leaves the current title in place; otherwise the error text
                // replaces it and also becomes statusText.
                final String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
