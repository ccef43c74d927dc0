/*
 * Turns the audio service's playback broadcasts into updates on the Radio56925 screen. It handles
 * state changes, seek position, now-playing text and error messages. Every broadcast is ignored
 * unless the screen's own playlist is the one the service holds. State changes drive the title,
 * the play/pause buttons, blinking of the time text and a refresh of the list rows. The receiver
 * reads and writes the activity's package-private fields and methods directly, so it assumes it
 * runs on the main thread that also owns those views.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio56925$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and fields every broadcast updates; onStart passes it in and registers
     * this receiver, and onStop unregisters it.
     */
    final Radio56925 radio;

    public Radio56925$AudioServiceReceiver(Radio56925 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // Broadcasts about another screen's playlist would overwrite this screen's title and
        // buttons, so they are dropped; while the service is unbound, isPlaylistActive() is false
        // and every broadcast is ignored.
        if (radio.isPlaylistActive()) {
            if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra(
                        "com.mivorio.dev315366.app339320.extra.STATE");
                // The player-type extra is read but its value is not used.
                intent.getIntExtra(
                        "com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
                // A missing state extra makes valueOf throw NullPointerException, and an unknown
                // name makes it throw IllegalArgumentException; neither is caught here.
                switch (PlayerState.valueOf(stateName)) {
                    // A new track is starting: take its title from the service, show the pause
                    // button, stop any blinking and reset progress and time to zero.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }

                        radio.updatePlayPauseButtons(true);

                        radio.stopBlinking();

                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;

                    // Stopped clears the title, except when the title already shows the no-track
                    // text, which is kept so the user still sees why nothing is listed.
                    case Stopped:
                        radio.resetProgress();

                        radio.updatePlayPauseButtons(false);

                        radio.stopBlinking();

                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        // These fixed-setting checks return constants and their results are
                        // discarded, so playing only refreshes now-playing text, time and buttons.
                        Radio56925.usesSeekBar();
                        Radio56925.showsTimeText();

                        radio.updateNowPlaying();

                        radio.updatePlayPauseButtons(true);

                        radio.stopBlinking();
                        break;

                    // Paused shows the play button and starts blinking the time text; the
                    // Preparing, Stopped and Playing cases each stop the blinking again.
                    case Paused:
                        radio.updatePlayPauseButtons(false);

                        radio.startBlinking();
                        break;

                    default:
                        break;
                }

                // Rows draw per-track state, so every state change redraws the list even when the
                // switch above did nothing.
                final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek position extra defaults to 0 when absent, so a broadcast without it
                // resets the display to the start.
                if (radio.seekBar != null) {
                    final int currentPosition = intent.getIntExtra(
                            "com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(currentPosition);
                    radio.setTimeText(TimeFormatter.format(currentPosition));
                } else {
                    Radio56925.showsTimeText();
                    final int currentPosition = intent.getIntExtra(
                            "com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(currentPosition));
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio56925.showsNowPlayingText();
                String titleText = intent.getStringExtra(
                        "com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
                // A null or empty text falls back to the no-track string, so the title view is
                // never left blank by this broadcast.
                if (titleText == null || titleText.length() == 0) {
                    titleText = radio.getString(R.string.no_track);
                } else {
                    if (radio.audioService != null) {
                        final PlayerState state = radio.audioService.getPlayerState();

                        // When the service is stopped, a non-empty text is replaced by an empty
                        // title, unless the current title is already the no-track message.
                        if (state == PlayerState.Stopped) {
                            if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                                titleText = "";
                            }
                        }
                    }
                }
                radio.setTrackTitle(titleText);
            } else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
                // A null error message leaves the current title unchanged.
                String errorMessage = intent.getStringExtra(
                        "com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    radio.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
