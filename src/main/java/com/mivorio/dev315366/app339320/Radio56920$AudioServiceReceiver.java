/*
 * Keeps the playback screen in step with the audio service's broadcasts about player state,
 * position, now-playing text and errors. Each broadcast is dropped unless the activity's playlist
 * matches the playlist the service holds, so playback of a different playlist leaves these views
 * alone. A state change swaps the play and pause buttons, resets or blinks the elapsed-time label,
 * and then redraws the list. A position broadcast moves the seek bar and the clock. The receiver
 * reads and writes the activity's package-visible fields directly, and the activity registers it
 * only between onStart and onStop.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio56920$AudioServiceReceiver extends BroadcastReceiver {
    final Radio56920 activity;

    public Radio56920$AudioServiceReceiver(Radio56920 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingThisPlaylist is false when the service is unbound or holds another playlist,
        // and then every action, including errors, is ignored.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
                int playerType =
                    intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or is not a PlayerState name, so
                // the sender must always include a valid name.
                PlayerState state = PlayerState.valueOf(stateStr);
                switch (state) {
                    // A track is loading. Show the service's text as the title, switch to the
                    // pause button, stop any pause blink and put the seek bar and clock back to
                    // zero.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayButtons(true);
                        // The label is made visible after stopping the blink, so it shows even if
                        // a blink step had hidden it.
                        if ((this.activity.progressTicker != null) &&
                            (this.activity.timeCurrentView != null)) {
                            this.activity.progressTicker.stopBlinking();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // onStop nulls the seek bar reference, so it is looked up again here
                        // before being reset.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        this.activity.updatePlayButtons(false);
                        if ((this.activity.progressTicker != null) &&
                            (this.activity.timeCurrentView != null)) {
                            this.activity.progressTicker.stopBlinking();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it currently shows something other than
                        // the no-track string.
                        if ((this.activity.statusText != null) &&
                                !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    // A pause keeps the position. It shows the play button and blinks the elapsed
                    // time until a later state stops the blink.
                    case Paused:
                        this.activity.updatePlayButtons(false);
                        if (this.activity.progressTicker != null) {
                            this.activity.progressTicker.startBlinking();
                        }
                        break;
                    case Playing:
                        this.activity.updateNowPlaying();
                        this.activity.updatePlayButtons(true);
                        if ((this.activity.progressTicker != null) &&
                            (this.activity.timeCurrentView != null)) {
                            this.activity.progressTicker.stopBlinking();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                // Every state change redraws the rows, so row display that depends on player state
                // follows the service.
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
                // One SEEK_POSITION value drives both the seek bar progress and the formatted
                // clock. Without a seek bar only the clock changes. A missing extra reads as 0.
                if (this.activity.seekBar != null) {
                    int newPos = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(newPos);
                    this.activity.setCurrentTime(TimeFormatter.format(newPos));
                } else {
                    int newPos = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    this.activity.setCurrentTime(TimeFormatter.format(newPos));
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
                // Missing or empty text falls back to the no-track string. Non-empty text is
                // blanked when the service is already Stopped and the title shows something other
                // than no-track.
                if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
                    nowPlaying = this.activity.getString(R.string.no_track);
                } else if ((this.activity.audioService != null) &&
                           (this.activity.audioService.getState() == PlayerState.Stopped) &&
                           ((this.activity.statusText != null) &&
                           !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
                    nowPlaying = "";
                }

                this.activity.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
                // An error message replaces the title. A broadcast without a message leaves the
                // title as it was.
                String error = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                if (error != null) {
                    this.activity.setTrackTitle(error);
                }
            }
        }
    }
}
