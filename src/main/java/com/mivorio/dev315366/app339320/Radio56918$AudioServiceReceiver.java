/*
 * Turns the audio service's broadcasts into UI updates on the activity passed at construction, and
 * acts only while the service plays that activity's playlist. A STATE_CHANGED broadcast names a
 * PlayerState. Each state sets the buttons, time text, progress ticker and title, and then the
 * list rows are redrawn. POSITION_CHANGED moves the seek bar and time text.
 * NOW_PLAYING_TEXT_CHANGED sets the title, using a placeholder when the text is empty, and ERROR
 * shows its message as the title. The activity registers this receiver in onStart and unregisters
 * it in onStop.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio56918$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once in the constructor; every broadcast reads this activity's audioService, playlist,
     * statusText and views.
     */
    final Radio56918 activity;

    public Radio56918$AudioServiceReceiver(Radio56918 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Only react while the service plays this activity's playlist.
        if (this.activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
                final String serializedState = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // PlayerState constant, and NullPointerException when the STATE extra is missing.
                PlayerState state = PlayerState
                        .valueOf(serializedState);
                switch (state) {
                    // Preparing shows the pause button and the time view, resets the seek bar to 0
                    // and the time text to 0:00, and takes the title from the service's
                    // now-playing text when the service is bound.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updateControls(true); // Enable Pause button.
                        Radio56918.revealTime(this.activity);
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setTimeText("0:00");
                        break;
                    // Stopped zeroes the seek bar and shows the play button. It clears the title
                    // unless the title is null or already shows the no_track text, so that
                    // placeholder stays visible after a stop.
                    case Stopped:
                        Radio56918.resetSeekBar(this.activity);
                        this.activity.updateControls(false);
                        Radio56918.revealTime(this.activity);
                        if (this.activity.statusText != null
                                && !this.activity.statusText
                                .equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    // Playing refreshes the whole playback UI through updatePlaybackUi, which also
                    // reposts the one-second position updater while the service plays.
                    case Playing:
                        Radio56918.isSeekable();
                        Radio56918.showsElapsedTime();
                        this.activity.updatePlaybackUi();
                        this.activity.updateControls(true);
                        Radio56918.revealTime(this.activity);
                        break;
                    // Paused shows the play button and stops the progress ticker, but leaves the
                    // time text and seek bar where they were.
                    case Paused:
                        this.activity.updateControls(false);
                        Radio56918.stopProgress(this.activity);
                        break;
                    default:
                        break;
                }
                // The rows are redrawn after every state, including states that fall to default,
                // so the list reflects the new state.
                BaseAdapter adapter = (BaseAdapter) this.activity
                        .getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                // The position extra defaults to 0 when absent. Without a seek bar, only the time
                // text changes.
                if (this.activity.seekBar != null) {
                    int pos = intent
                            .getIntExtra(
                                    "com.mivorio.dev315366.app339320.extra.SEEK_POSITION",
                                    0);
                    this.activity.seekBar.setProgress(pos);
                    this.activity.setTimeText(Radio56918.formatTime(pos));
                } else {
                    Radio56918.showsElapsedTime();
                    int pos = intent
                            .getIntExtra(
                                    "com.mivorio.dev315366.app339320.extra.SEEK_POSITION",
                                    0);
                    this.activity.setTimeText(Radio56918.formatTime(pos));
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                Radio56918.showsNowPlayingText();
                String text = intent
                        .getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no_track placeholder. Non-empty text is
                // replaced by an empty title when the service is stopped and the title is not
                // already the placeholder, which matches the Stopped case above.
                if (text == null || text.length() == 0) {
                    text = this.activity.getString(R.string.no_track);
                } else if (this.activity.audioService != null
                        && this.activity.audioService.getState() == PlayerState.Stopped) {
                    if (this.activity.statusText != null
                            && !this.activity.statusText
                            .equals(this.activity.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                this.activity.setTrackTitle(text);
            } else if (
                    "com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED"
                            .equals(action)) {
            } else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
                // A broadcast without a message leaves the current title unchanged.
                String message = intent
                        .getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                if (message != null) {
                    this.activity.setTrackTitle(message);
                }
            }
        }
    }
}
