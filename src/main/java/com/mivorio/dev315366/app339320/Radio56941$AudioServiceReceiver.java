/*
 * Turns audio service broadcasts into updates of the radio activity's controls: the play and pause
 * buttons, blinking of the time display, the seek bar, the elapsed time and the track title. It
 * reads and writes the activity's package-visible fields and calls its helpers directly, so it
 * checks fields that may be null before use. Broadcasts are handled only while the service plays
 * the activity's own playlist.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio56941$AudioServiceReceiver extends BroadcastReceiver {
    final Radio56941 radio;

    public Radio56941$AudioServiceReceiver(Radio56941 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action;

        action = intent.getAction();

        // When the service plays another playlist, or the service or the playlist is missing,
        // every broadcast is dropped and the screen keeps its current state.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);

                // The STATE extra must hold the exact name of a PlayerState constant; valueOf
                // throws on a missing extra or an unknown name.
                switch (PlayerState.valueOf(state)) {
                    case Playing:
                        radio.updateNowPlaying();
                        radio.updatePlayButtons(true);
                        radio.stopBlinking();
                        break;
                    // A track about to start: the title comes from the service, the buttons switch
                    // to pause, and progress restarts at zero.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayButtons(true);
                        radio.stopBlinking();
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTime("0:00");
                        break;
                    // Paused playback shows the play button and makes the time display blink until
                    // a later state stops it.
                    case Paused:
                        radio.updatePlayButtons(false);
                        radio.startBlinking();
                        break;
                    case Stopped:
                        // If the song is stopped, forget about it.
                        radio.resetSeekBar();
                        radio.updatePlayButtons(false);
                        radio.stopBlinking();
                        // The title is blanked only when it shows something other than the
                        // no-track placeholder, so that placeholder survives a stop.
                        if (radio.statusText != null
                                && (!radio.statusText.equals(radio.getString(R.string.no_track)))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }

                // Rows are redrawn after every state change, including states that fall through to
                // default.
                final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
                if (radio.seekBar != null) {
                    // Both branches format the same SEEK_POSITION value, defaulting to 0; without
                    // a seek bar only the elapsed-time text moves.
                    int pos = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(pos);
                    radio.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    int pos = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    radio.setCurrentTime(TimeFormatter.format(pos));
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String info;
                info = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no-track placeholder. A real text becomes
                // an empty title when the service is stopped and the current title is not the
                // placeholder.
                if (info == null || info.length() == 0) {
                    info = radio.getString(R.string.no_track);
                } else if (radio.audioService != null
                        && radio.audioService.getState() == PlayerState.Stopped
                        && radio.statusText != null
                        && (!radio.statusText.equals(radio.getString(R.string.no_track)))) {
                    info = "";
                }
                radio.setTrackTitle(info);
            } else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do for a track change.
            } else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
                // A missing message leaves the title as it was.
                String errorMsg = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                if (errorMsg != null) {
                    radio.setTrackTitle(errorMsg);
                }
            }
        }
    }
}
