/*
 * Turns the audio service's broadcasts into updates of Radio56949's controls, title and list.
 * Radio56949 registers it in onStart for five actions and unregisters it in onStop. It reads and
 * writes the activity's package-private fields directly, so it runs against whatever views the
 * activity has cached or nulled. Every broadcast is ignored unless the activity's playlist is the
 * one the service currently holds.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio56949$AudioServiceReceiver extends BroadcastReceiver {

    final Radio56949 radio;

    public Radio56949$AudioServiceReceiver(Radio56949 activity) {
        this.radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts about a playlist other than the one on screen must not move this screen's
        // buttons, seek bar or title.
        if (radio.isCurrentPlaylist()) {
            if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
                String playerState = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);

                // valueOf throws if the STATE extra is missing or is not an exact PlayerState
                // constant name.
                PlayerState state = PlayerState.valueOf(playerState);

                switch (state) {
                    // A track about to start resets the seek bar and time to zero. Passing true
                    // shows the pause button if the service holds this playlist.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayButtons(true);
                        if (radio.progressTicker != null && radio.timeCurrent != null) {
                            radio.progressTicker.stopBlinking();
                            radio.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;

                    case Playing:

                        // updateControls reschedules the once-a-second time refresh, which starts
                        // the clock moving.
                        radio.updateControls();

                        radio.updatePlayButtons(true);
                        if (radio.progressTicker != null && radio.timeCurrent != null) {
                            radio.progressTicker.stopBlinking();
                            radio.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:

                        // Paused shows the play button and blinks the time instead of hiding it.
                        radio.updatePlayButtons(false);
                        if (radio.progressTicker != null) {
                            radio.progressTicker.startBlinking();
                        }
                        break;

                    case Stopped:

                        // onStop nulls seekBar, so a Stopped broadcast that arrives before any
                        // other update looks the bar up again.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        radio.updatePlayButtons(false);
                        if (radio.progressTicker != null && radio.timeCurrent != null) {
                            radio.progressTicker.stopBlinking();
                            radio.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only if it does not already show the no_track
                        // string. A screen that says no track keeps saying so.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }

                        break;
                }

                // Redraws the rows so they reflect the new player state.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
                // The time text is updated whether or not the seek bar exists. The bar is moved
                // only if it is present.
                if (radio.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                }
                else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no_track string. A real text is still
                // blanked while the service is stopped, unless the title already reads no_track.
                if (text == null || text.length() == 0) {
                    text = radio.getString(R.string.no_track);
                }
                else if (radio.audioService != null &&
                        radio.audioService.getPlayerState() == PlayerState.Stopped &&
                        radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                    text = "";
                }

                radio.setTrackTitle(text);
            }
            else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {

            }
            else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
                // A broadcast error without a message leaves the title as it was.
                String text = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                if (text != null) {
                    radio.setTrackTitle(text);
                }
            }
        }
    }
}
