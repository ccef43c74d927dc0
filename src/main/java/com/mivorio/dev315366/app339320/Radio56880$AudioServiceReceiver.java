/*
 * Turns the audio service's broadcasts into updates on the radio activity's screen, but only while
 * the service holds the activity's own playlist. A STATE_CHANGED broadcast picks the play or pause
 * button, resets or keeps the seek bar and elapsed text, and sets the title. POSITION_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED and ERROR each update one of those views. The receiver writes straight
 * into the activity's package-private fields and lazily cached views, so the activity and the
 * receiver share one set of view references.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio56880$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and service reference are read and updated. It is fixed at
     * construction, and the activity builds a new receiver each time it registers one in onStart.
     */
    final Radio56880 activity;

    public Radio56880$AudioServiceReceiver(Radio56880 radio) {
        this.activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about any other playlist are dropped entirely, errors included.
        // isPlayingThisPlaylist is false when the service is unbound or holds a list that the
        // activity's playlist does not contain.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the exact name of a PlayerState constant. valueOf throws
                // for null or an unknown name, and the exception leaves onReceive.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                    case Stopped:
                        // Only the Stopped case refills the cached seek bar, which onStop sets to
                        // null. The other cases use the bar only if it is already cached, and a
                        // missing view is tolerated.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setElapsedText("0:00");
                        this.activity.updatePlaybackButtons(false);
                        // The ticker is reset and the elapsed text made visible in every
                        // non-paused state. Paused calls startBlinking() on the ticker instead.
                        if (this.activity.elapsedTicker != null && this.activity.elapsedText != null) {
                            this.activity.elapsedTicker.stopBlinking();
                            this.activity.elapsedText.setVisibility(View.VISIBLE);
                        }
                        // Stopped clears the title to an empty string unless it currently reads
                        // no_track, so that message survives a stop while a real track title does
                        // not. A null title is left alone.
                        String currentTitle = this.activity.statusText;
                        if (currentTitle != null) {
                            String noTrack = this.activity.getString(R.string.no_track);
                            if (!currentTitle.equals(noTrack)) {
                                String emptyTitle = "";
                                this.activity.setTrackTitle(emptyTitle);
                                break;
                            }
                        }
                        break;
                    case Preparing:
                        // Preparing shows the title the service reports and already switches to
                        // the pause button, with the bar and the time back at zero for the new
                        // track.
                        if (this.activity.audioService != null) {
                            String statusText = this.activity.audioService.getTrackTitle();
                            this.activity.setTrackTitle(statusText);
                        }
                        this.activity.updatePlaybackButtons(true);
                        if (this.activity.elapsedTicker != null && this.activity.elapsedText != null) {
                            this.activity.elapsedTicker.stopBlinking();
                            this.activity.elapsedText.setVisibility(View.VISIBLE);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setElapsedText("0:00");
                        break;
                    case Playing:
                        // Playing lets refreshPlaybackUi reread the position and schedule the
                        // periodic updater, then shows the pause button.
                        this.activity.refreshPlaybackUi();
                        this.activity.updatePlaybackButtons(true);
                        if (this.activity.elapsedTicker != null && this.activity.elapsedText != null) {
                            this.activity.elapsedTicker.stopBlinking();
                            this.activity.elapsedText.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        // Paused shows the play button and makes the ticker blink the elapsed
                        // time. Unlike the other states, it does not force the elapsed text
                        // visible.
                        this.activity.updatePlaybackButtons(false);
                        if (this.activity.elapsedTicker != null) {
                            this.activity.elapsedTicker.startBlinking();
                            break;
                        }
                        break;
                }
                // After any state change the list is redrawn so rows can reflect the new state.
                // The cast expects the adapter to be a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
                // The same SEEK_POSITION value sets the seek bar's progress and, through
                // TimeFormatter, the elapsed text. With no cached bar only the text changes, and a
                // missing extra reads as 0.
                if (this.activity.seekBar != null) {
                    int totalTime3 = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(totalTime3);
                    String elapsedTimeText = TimeFormatter.format(totalTime3);
                    this.activity.setElapsedText(elapsedTimeText);
                } else {
                    int elapsedTime3 = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    String elapsedTimeText2 = TimeFormatter.format(elapsedTime3);
                    this.activity.setElapsedText(elapsedTimeText2);
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String statusText2 = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
                // A null or empty text becomes no_track. A non-empty text is blanked when the
                // service is stopped and the title shows something other than no_track, which
                // matches the Stopped case above.
                if (statusText2 != null && statusText2.length() != 0) {
                    if (this.activity.audioService != null && this.activity.audioService.getPlayerState() == PlayerState.Stopped) {
                        String currentTitle2 = this.activity.statusText;
                        if (currentTitle2 != null) {
                            String noTrack2 = this.activity.getString(R.string.no_track);
                            if (!currentTitle2.equals(noTrack2)) {
                                statusText2 = "";
                            }
                        }
                    }
                } else {
                    statusText2 = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(statusText2);
            } else if (!"com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
                if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
                    String statusText3 = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                    if (statusText3 != null) {
                        this.activity.setTrackTitle(statusText3);
                    }
                }
            }
        }
    }
}
