/*
 * Turns the audio service's broadcasts into updates on the owning Radio56939 activity: play and
 * pause button visibility, elapsed-time text, seek bar, track title and list rows. Every broadcast
 * is ignored unless the activity's playlist is the one loaded on the service, so playback started
 * from another playlist leaves this screen alone. The activity builds one with itself in onStart,
 * registers it for the five actions tested below and unregisters it in onStop, so it runs only
 * while the activity is started.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Following receiver handles broadcasts of audio service state
public class Radio56939$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity passes itself so the receiver can read its package-visible fields
     * (audioService, seekBar, statusText) and call its helpers directly.
     */
    public Radio56939$AudioServiceReceiver(Radio56939 radio) {
        super();
        this.radio = radio;
    }
    final Radio56939 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only react while this activity's playlist is the one on the service.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlayerState constant; Enum.valueOf
                // throws for any other text, including a missing extra.
                PlayerState state = PlayerState.valueOf(stateString);
                switch (state) {
                    // A track is loading: the title comes from the service,
                    // updatePlayButtons(true) shows pause, the time view stops blinking and both
                    // seek bar and time text return to zero.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayButtons(true);
                        radio.showProgress();
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    // A real title is blanked to an empty string, while a title already showing
                    // the no-track text is kept.
                    case Stopped:
                        radio.resetSeekBar();
                        radio.updatePlayButtons(false);
                        radio.showProgress();
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    // updatePlaybackState refreshes the time text and schedules the one-second
                    // progress refresh.
                    case Playing:
                        radio.updatePlaybackState();
                        radio.updatePlayButtons(true);
                        radio.showProgress();
                        break;
                    // hideProgress starts the ticker that blinks the elapsed time while paused.
                    case Paused:
                        radio.updatePlayButtons(false);
                        radio.hideProgress();
                        break;
                    default:
                        break;
                }
                // Runs after every state broadcast, whatever the state, so list rows are redrawn
                // against the playlist's new state.
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
                // A missing SEEK_POSITION extra reads as 0. The raw position is used directly as
                // seek bar progress, and the time text is updated whether or not a seek bar
                // exists.
                if (radio.seekBar != null) {
                    int pos = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(pos);
                    radio.setTimeText(TimeFormatter.formatTime(pos));
                } else {
                    int pos = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.formatTime(pos));
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String songDescription = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no-track string. Non-empty text is blanked
                // when the service is Stopped and the title shows something other than no-track,
                // keeping a stopped player's title empty as the Stopped case left it.
                if (songDescription != null && songDescription.length() != 0) {
                    if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped
                            && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        songDescription = "";
                    }
                } else {
                    songDescription = radio.getString(R.string.no_track);
                }
                radio.setTrackTitle(songDescription);
            } else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
                // Currently do not process a change in track
            } else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
                // The error text replaces the title; a missing message leaves the title unchanged.
                String message = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                if (message != null) {
                    radio.setTrackTitle(message);
                }
            }
        }
    }
}
