/*
 * Turns the audio service's broadcasts into updates of the radio screen: play and pause buttons,
 * seek bar, elapsed-time label and track title. The receiver keeps the activity passed to its
 * constructor and works through that activity's package-visible fields and methods. A broadcast is
 * dropped unless the activity's playlist is the one the service holds. After that the action picks
 * the branch, and every state change ends with the list adapter being asked to redraw.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

public class Radio56903$AudioServiceReceiver
extends BroadcastReceiver {
    final Radio56903 activity;

    public Radio56903$AudioServiceReceiver(Radio56903 radio56903) {
        this.activity = radio56903;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String string = intent.getAction();
        // This check comes before the action is read, so while another playlist is loaded in the
        // service, even position and error broadcasts leave the screen untouched.
        if (!this.activity.isCurrentPlaylistPlaying()) {
            return;
        }
        if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(string)) {
            String state = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
            intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
            // Enum valueOf throws IllegalArgumentException for a state string that names no
            // PlayerState constant, and NullPointerException when the extra is missing.
            switch (PlayerState.valueOf(state)) {
                case Preparing: {
                    // A preparing track gets its title from the service, and the seek bar and
                    // label go back to zero before playback starts.
                    if (this.activity.audioService != null) {
                        this.activity.setTrackTitle(this.activity.audioService.getTitle());
                    }
                    this.activity.updatePlayPauseButtons(true);
                    this.activity.resumePlaybackUi();
                    if (this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }
                    this.activity.updateElapsedLabel("0:00");
                    break;
                }
                case Stopped: {
                    this.activity.resetSeekBar();
                    this.activity.updatePlayPauseButtons(false);
                    this.activity.stopProgressTicker();
                    if (this.activity.currentTimeView != null) {
                        this.activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    // The title is blanked only if it is not already the no-track text, so that
                    // placeholder survives a stop.
                    if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        this.activity.setTrackTitle("");
                    }
                    break;
                }
                case Playing: {
                    this.activity.updateNowPlaying();
                    this.activity.updatePlayPauseButtons(true);
                    this.activity.resumePlaybackUi();
                    break;
                }
                case Paused: {
                    this.activity.updatePlayPauseButtons(false);
                    this.activity.stopProgressTicker();
                    break;
                }
                default: {
                    break;
                }
            }
            // Reached after every state, including ones the switch ignores; the cast assumes the
            // list adapter extends BaseAdapter.
            BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(string)) {
            // Without a seek bar the label is still updated, using the same position formatted by
            // formatTime.
            if (this.activity.seekBar != null) {
                int n2 = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                this.activity.seekBar.setProgress(n2);
                this.activity.updateElapsedLabel(Radio56903.formatTime(n2));
            } else {
                int n3 = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                this.activity.updateElapsedLabel(Radio56903.formatTime(n3));
            }
        } else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(string)) {
            string = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
            // Missing or empty text becomes the no-track string. Real text is replaced by an empty
            // title when the service reports Stopped and the screen shows something other than the
            // no-track text.
            if (string == null || string.length() == 0) {
                string = this.activity.getString(R.string.no_track);
            } else if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                string = "";
            }
            this.activity.setTrackTitle(string);
        } else if (!"com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(string) && "com.mivorio.dev315366.app339320.broadcast.ERROR".equals(string)) {
            string = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
            if (string != null) {
                this.activity.setTrackTitle(string);
            }
        }
    }
}
