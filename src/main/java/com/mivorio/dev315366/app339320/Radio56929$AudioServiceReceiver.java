/*
 * Receives playback broadcasts from the audio service and mirrors them onto the activity it was
 * built with: the track title, the play/pause buttons, the seek bar, the elapsed time and the list
 * rows. Every broadcast is dropped unless the activity's playlist matches the service's playlist,
 * so playback of another list never changes this screen. A state change turns the progress ticker
 * on or off and then redraws the list. Position changes update the seek bar and the clock, and
 * text changes and errors rewrite the title. The receiver reads and writes the activity's
 * package-visible fields directly, so it relies on being registered without a handler, which makes
 * onReceive run on the main thread.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

public class Radio56929$AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Activity whose views and service handle this receiver updates; it is set once in the
         * constructor.
         */
        final Radio56929 activity;

        public Radio56929$AudioServiceReceiver(Radio56929 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Ignore unless playing this playlist
            if (!activity.isPlayingThisPlaylist()) return;

            if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
                // The state arrives as an enum constant name. valueOf throws if the extra is
                // missing or is not one of PlayerState's names.
                PlayerState state = PlayerState.valueOf(stateName);

                switch (state) {
                    // A new track is loading: show the service's title and the pause button, start
                    // ticking, and zero the seek bar and clock so the old track's position is not
                    // left on screen.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        activity.updatePlayPauseButtons(true);
                        activity.startProgressTicker();

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setElapsedTime("0:00");

                        break;
                    case Stopped:
                        // Reset progress
                        activity.resetProgress();
                        activity.updatePlayPauseButtons(false);
                        // On stop the ticker is stopped and the time shown.
                        activity.stopProgressTicker();
                        if (activity.timeCurrentView != null) {
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // The title is blanked only when it shows something other than the
                        // no-track text, so that placeholder survives a stop.
                        if ((activity.statusText != null)
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }

                        break;
                    case Playing:
                        // Start updating progress
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        activity.startProgressTicker();

                        break;
                    // Shows the play button and freezes the ticker; the seek bar and time keep
                    // their last values.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.stopProgressTicker();

                        break;
                    default:
                        break;
                }
                // Refresh the list
                BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();

                // Rows can reflect the playback state, so every state change redraws them; the
                // adapter is null until a list has been set up.
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
                // Update the seek bar position
                if (activity.seekBar != null) {
                    // A missing extra gives position 0. The time text is updated even when the
                    // seek bar view is not cached.
                    int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(position);
                    activity.setElapsedTime(TimeFormatter.format(position));
                }
                else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    activity.setElapsedTime(TimeFormatter.format(position));
                }
            }
            else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Get new now playing text
                String text = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");

                // Display new track title
                if ((text == null) || (text.length() == 0)) {
                    // Empty or missing text falls back to the no-track string.
                    text = activity.getString(R.string.no_track);
                }
                else if ((activity.audioService != null)
                        && (activity.audioService.getState() == PlayerState.Stopped)
                        && (activity.statusText != null)
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    // While the service is stopped and the title shows real text, the title is
                    // blanked instead, which matches what the Stopped case does.
                    text = "";
                }

                activity.setTrackTitle(text);
            }
            else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            }
            else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");

                // A null message leaves the current title in place.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
}
