/*
 * Turns the audio service's broadcasts into screen updates on the Radio56948 activity passed to
 * its constructor, which registers it in onStart for the state, position, now-playing text, track
 * and error actions. Every broadcast is ignored unless the service is playing the activity's own
 * playlist, so playback of another list never changes this screen. State changes drive the play
 * and pause buttons, the blinking time display, the seek bar and the title, and then redraw the
 * list; the other actions update only the time text or the title. The views are read from the
 * activity's package fields and null-checked, since some are looked up lazily and onStop clears
 * them.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio56948$AudioServiceReceiver extends BroadcastReceiver {
    final Radio56948 activity;

    public Radio56948$AudioServiceReceiver(Radio56948 radio56948) {
        super();
        this.activity = radio56948;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked once for all actions: isServicePlayingThisList compares the source of the
        // service's playlist with the activity's, and is false while either is missing.
        if (this.activity.isServicePlayingThisList()) {
            if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name outside PlayerState and
                // NullPointerException when the extra is absent, so a broadcast without a valid
                // state name ends onReceive with an exception.
                PlayerState newState = PlayerState.valueOf(stateName);
                switch (newState) {
                    // Playing: refresh title and time, show the pause button, and stop the
                    // paused-state blinking so the elapsed time stays visible.
                    case Playing: {
                        Radio56948 radio56948 = this.activity;
                        this.activity.updateNowPlaying();
                        this.activity.updatePlayPauseButtons(true);
                        // Both the ticker and the time view are needed; when either is missing the
                        // blinking is left as it is.
                        if (this.activity.progressTicker == null || this.activity.currentTimeView == null)
                            break;
                        this.activity.progressTicker.stopBlinking();
                        this.activity.currentTimeView
                                .setVisibility(View.VISIBLE);
                        break;
                    }

                    // Paused: show the play button and let the ticker blink the time display to
                    // mark the pause.
                    case Paused: {
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.progressTicker == null)
                            break;
                        this.activity.progressTicker.startBlinking();
                        break;
                    }

                    // Preparing: a new track is loading, so the title comes from the service and
                    // the seek bar and time are reset to zero before any POSITION_CHANGED arrives.
                    case Preparing: {
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        // Passing true shows the pause button while the track loads, because the
                        // surrounding check already proved the service is on this list.
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.progressTicker != null && this.activity.currentTimeView != null) {
                            this.activity.progressTicker.stopBlinking();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        break;
                    }

                    // Stopped: onStop may have dropped the seek bar, so it is looked up again
                    // before being reset.
                    case Stopped: {
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.progressTicker != null && this.activity.currentTimeView != null) {
                            this.activity.progressTicker.stopBlinking();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // statusText holds the last title set; a real track name is cleared after
                        // a stop, while the no_track placeholder stays on screen.
                        if (this.activity.statusText != null
                                && !this.activity.statusText.equals(this.activity
                                    .getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    }
                }
                // Runs after every state, including ones no case handles, so the list rows are
                // redrawn with the new state.
                BaseAdapter w = (BaseAdapter)this.activity.getListAdapter();
                if (w != null) {
                    w.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
                // POSITION_CHANGED carries the position in SEEK_POSITION, defaulting to 0; the
                // time text is updated even when no seek bar is found.
                if (this.activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seekPosition);
                    this.activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition2 = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    this.activity.setCurrentTimeText(TimeFormatter.format(seekPosition2));
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio56948 radio56948 = this.activity;
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no_track placeholder; otherwise a stopped
                // service with a real title on screen blanks it, matching the Stopped case so text
                // arriving after a stop does not restore the title.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    String newText = this.activity.getString(R.string.no_track);
                    nowPlayingText = newText;
                } else if (this.activity.audioService != null
                        && this.activity.audioService.getPlayerState() == PlayerState.Stopped
                        && this.activity.statusText != null
                        && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                this.activity.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title in place.
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
