/*
 * Updates the activity's player controls from the audio service's broadcasts, and acts only while
 * the service's playlist is the activity's own playlist. STATE_CHANGED sets the play/pause
 * buttons, progress timer, seek bar and title for each PlayerState, then redraws the list.
 * POSITION_CHANGED moves the time text and seek bar, NOW_PLAYING_TEXT_CHANGED replaces the title,
 * and ERROR shows the message in the title slot. It reads and writes the activity's
 * package-private fields directly and goes through Radio56919's static helpers. The activity
 * registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio56919$AudioServiceReceiver extends BroadcastReceiver {
    final Radio56919 radio;

    /**
     * Keeps the activity so each broadcast can change that activity's views and fields; the
     * activity passes itself when it registers the receiver in onStart.
     */
    public Radio56919$AudioServiceReceiver(Radio56919 activity) {
        super();
        this.radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // If the service holds another playlist, or either side is missing, isPlayingThisPlaylist
        // is false and every broadcast is dropped, so another playlist's events never touch this
        // screen.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
                int player = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws NullPointerException when the STATE extra is missing and
                // IllegalArgumentException when it is not a PlayerState name, so the sender must
                // always include a valid name.
                PlayerState s = PlayerState.valueOf(state);
                switch (s) {
                    case Preparing:
                        if (radio.audioService != null) {
                            // Shows the service's now-playing text at once, before any
                            // NOW_PLAYING_TEXT_CHANGED broadcast arrives for the new track.
                            Radio56919.updateTrackTitle(radio, radio.audioService.getNowPlayingText());
                        }

                        // Passing true shows pause and hides play, because updatePlayButtons also
                        // confirms that this playlist is the one playing.
                        Radio56919.setPlayButtons(radio, true);

                        Radio56919.restartProgressTimer(radio);

                        // A new track starts at zero, so the seek bar and the "0:00" text are
                        // reset together. The seek bar is skipped while it has not yet been looked
                        // up.
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        Radio56919.updateTimeText(radio, "0:00");
                        break;
                    case Stopped:
                        // Clear the position display.
                        Radio56919.resetProgress(radio);

                        Radio56919.setPlayButtons(radio, false);

                        Radio56919.restartProgressTimer(radio);

                        // Blanks the title unless it already shows the no-track string, so that
                        // message stays visible after a stop.
                        if (radio.statusText != null
                                && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            Radio56919.updateTrackTitle(radio, "");
                        }
                        break;
                    case Playing:
                        Radio56919.seekBarEnabled();
                        Radio56919.timeDisplayEnabled();

                        // Update all of the progress stuff.
                        radio.updateProgress();

                        Radio56919.setPlayButtons(radio, true);

                        Radio56919.restartProgressTimer(radio);
                        break;
                    case Paused: {
                        Radio56919.setPlayButtons(radio, false);
                        // Pausing freezes the timer but leaves the time text showing, unlike
                        // Stopped, which resets it to "0:00".
                        Radio56919.pauseProgressTimer(radio);
                        break;
                    }
                    default:
                        break;
                }

                // Every state change redraws the rows, because the adapter draws each row from the
                // playlist's current index and player state.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
                if (radio.seekBar != null) {
                    // The position is in seconds. It sets the seek bar and also goes through
                    // formatTimeFromSeconds for the "m:ss" style text.
                    int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    Radio56919.updateTimeText(radio, Radio56919.formatTimeFromSeconds(position));
                }
                else {
                    // Without a seek bar, only the time text is updated from the same extra.
                    Radio56919.timeDisplayEnabled();
                    int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    Radio56919.updateTimeText(radio, Radio56919.formatTimeFromSeconds(position));
                }
            }
            else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio56919.nowPlayingEnabled();
                String nowPlayingText = intent.getStringExtra(
                        "com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
                // No text means probably stopped or still cueing up.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    // A null or empty text shows the no-track string, so the title never goes
                    // blank from this broadcast alone.
                    nowPlayingText = radio.getString(R.string.no_track);
                }
                else {
                    if (radio.audioService != null) {
                        if (radio.audioService.getState() == PlayerState.Stopped) {
                            // Blanks the title when real text arrives while the service is Stopped
                            // and the title is not already the no-track string. For example, a
                            // track name showing after a stop becomes an empty title.
                            if (radio.statusText != null
                                    && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                                nowPlayingText = "";
                            }
                        }
                    }
                }
                Radio56919.updateTrackTitle(radio, nowPlayingText);
            }
            else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
                // Not used.
            }
            else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                // A broadcast with no message leaves the title unchanged.
                if (errorMessage != null) {
                    Radio56919.updateTrackTitle(radio, errorMessage);
                }
            }
        }
    }
}
