/*
 * Passes playback broadcasts from the audio service on to the host activity's controls, but only
 * while the host's playlist matches the one the service holds. A state change sets the title, play
 * and pause buttons, time-text ticker and seek bar for that state, then redraws the list rows. A
 * position change moves the seek bar and time text, and now-playing and error broadcasts set the
 * title. The receiver reads and writes host fields such as seekBar, statusText and audioService
 * directly; the host registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio56944$AudioServiceReceiver extends BroadcastReceiver {
    final Radio56944 host;

    public Radio56944$AudioServiceReceiver(Radio56944 activity) {
        super();
        this.host = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts are dropped while the service plays some other playlist, so this screen's
        // controls are left alone.
        if (this.host.isPlaylistPlaying()) {
            if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws if the state extra is missing or is not a PlayerState name.
                switch (PlayerState.valueOf(stateText)) {
                    case Preparing:
                        // Preparing takes the title from the service, shows the pause button and
                        // resets the position to 0:00.
                        if (this.host.audioService != null) {
                            this.host.setTrackTitle(this.host.audioService.getNowPlayingText());
                        }
                        this.host.updatePlayPauseButtons(true);
                        this.host.stopBlinking();
                        if (this.host.seekBar != null) {
                            this.host.seekBar.setProgress(0);
                        }
                        this.host.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        this.host.resetPosition();
                        this.host.updatePlayPauseButtons(false);
                        this.host.stopBlinking();
                        // The title is cleared on stop unless it already shows the no_track
                        // placeholder, which is left in place.
                        if (this.host.statusText != null && !this.host.statusText.equals(this.host.getString(R.string.no_track))) {
                            this.host.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Playing lets refreshNowPlaying update the time and schedule the next
                        // position tick.
                        this.host.refreshNowPlaying();
                        this.host.updatePlayPauseButtons(true);
                        this.host.stopBlinking();
                        break;
                    case Paused:
                        this.host.updatePlayPauseButtons(false);
                        // Paused shows the play button and starts the host's ticker; every other
                        // handled state stops it.
                        this.host.startBlinking();
                        break;
                    default:
                        break;
                }
                BaseAdapter adapter = (BaseAdapter) this.host.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
                // onStop clears seekBar, so when it is null only the time text follows the
                // position.
                if (this.host.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    this.host.seekBar.setProgress(position);
                    this.host.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    this.host.setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no_track string. Otherwise, if the service
                // has stopped and the title is not already the placeholder, the title is cleared
                // instead of showing the new text.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = this.host.getString(R.string.no_track);
                } else if (this.host.audioService != null && this.host.audioService.getPlayerState() == PlayerState.Stopped && this.host.statusText != null && !this.host.statusText.equals(this.host.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                this.host.setTrackTitle(nowPlayingText);
            } else if (!"com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
                if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        this.host.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }
}
