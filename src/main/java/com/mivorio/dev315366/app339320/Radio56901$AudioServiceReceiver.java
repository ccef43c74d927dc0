/*
 * Updates the activity's player controls from the audio service's broadcasts, but only while the
 * service holds the activity's own playlist, so events for another playlist leave this screen
 * alone. Each branch matches one action string and writes straight into the activity's
 * package-visible fields and helpers: the play and pause buttons, the seek bar, the elapsed-time
 * text, the track title and the blinking clock. After any state change the list adapter is told
 * its data changed, so the rows are redrawn.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio56901$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The activity this receiver writes into; the constructor sets it once.
     */
    final Radio56901 radio;

    public Radio56901$AudioServiceReceiver(Radio56901 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // When isPlayingPlaylist is false, for example while the service plays another playlist or
        // is not bound yet, every action is ignored.
        if (radio.isPlayingPlaylist()) {
            if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);

                // Enum.valueOf throws if the STATE extra is missing or names no PlayerState
                // constant, so the sender must put the exact constant name.
                PlayerState state = PlayerState.valueOf(stateText);
                switch (state) {
                    case Playing:
                        radio.updateNowPlaying();
                        radio.updatePlayButtons(true);
                        // Stopping the blink is paired with making the time view visible; both
                        // steps need the scheduler and the view to exist.
                        if (radio.refreshScheduler != null && radio.timeCurrentView != null) {
                            radio.refreshScheduler.stopBlinking();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        radio.updatePlayButtons(false);
                        if (radio.refreshScheduler != null) {
                            radio.refreshScheduler.startBlinking();
                        }
                        break;
                    case Stopped:
                        // The seek bar may have been dropped in onStop, so Stopped looks it up
                        // again before resetting it to zero; Preparing resets it only when it is
                        // already cached.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTime("0:00");
                        radio.updatePlayButtons(false);
                        if (radio.refreshScheduler != null && radio.timeCurrentView != null) {
                            radio.refreshScheduler.stopBlinking();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked unless it already shows the no_track text; a null
                        // statusText leaves it as it is.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        // Preparing shows the service's now-playing text at once, so the title
                        // does not wait for a text broadcast.
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayButtons(true);
                        if (radio.refreshScheduler != null && radio.timeCurrentView != null) {
                            radio.refreshScheduler.stopBlinking();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTime("0:00");
                        break;
                default:
                    break;
                }

                // Redraws the rows after every state change so each row can follow the new player
                // state; the cast assumes the list adapter is a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
                // The SEEK_POSITION extra defaults to 0 when missing, and the time text is updated
                // even when no seek bar is cached.
                if (radio.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    radio.setCurrentTime(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    radio.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no_track string. Otherwise, while the service
                // is stopped and the title shows something other than no_track, the new text is
                // replaced by "": "Song B" arriving while stopped and showing "Song A" blanks the
                // title.
                if (title == null || title.length() == 0) {
                    title = radio.getString(R.string.no_track);
                } else if (radio.audioService != null && radio.audioService.getPlayerState() == PlayerState.Stopped) {
                    if (radio.statusText != null) {
                        if (!radio.statusText.equals(radio.getString(R.string.no_track))) {
                            title = "";
                        }
                    }
                }
                radio.setTrackTitle(title);
            } else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
                String errorText = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                // A missing message leaves the title unchanged; any message replaces both the
                // title text and statusText.
                if (errorText != null) {
                    radio.setTrackTitle(errorText);
                }
            }
        }
    }
}
