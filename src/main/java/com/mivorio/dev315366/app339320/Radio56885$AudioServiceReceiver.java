/*
 * Turns the audio service's broadcasts into updates of the radio list activity's controls: the
 * play/pause buttons, elapsed time, seek bar, track title and list rows. Every broadcast is
 * ignored unless the service is playing this activity's playlist, as isPlayingThisPlaylist
 * decides. The action string picks the branch: state changes go through PlayerState and then
 * redraw the list, position changes move the seek bar and elapsed time, now-playing text changes
 * set the title, and errors put their message in the title. The receiver writes straight into the
 * activity's package-visible fields (seekBar, timeUpdater, currentTimeView, statusText), and
 * registerReceiver with no handler delivers it on the main thread.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * A new instance is created in each onStart that finds none registered and is dropped in onStop;
 * the final activity reference means every callback updates the same screen.
 */
public class Radio56885$AudioServiceReceiver extends BroadcastReceiver {
    final Radio56885 activity;

    public Radio56885$AudioServiceReceiver(Radio56885 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String intentAction = intent.getAction();
        // Broadcasts that concern another playlist, or that arrive before the service is bound,
        // have no effect, so playback started from another screen does not move these controls.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED"
                    .equals(intentAction)) {
                // The state name must match a PlayerState constant exactly; Enum.valueOf throws
                // for an unknown name and for a null name, so a broadcast without this extra fails
                // here.
                String stateName = intent
                        .getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
                intent.getIntExtra(
                        "com.mivorio.dev315366.app339320.extra.PLAYER_TYPE",
                        0);
                final PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                    // Playing re-reads the title and position from the service, shows the pause
                    // button, then stops the ticker and makes the time view visible.
                    case Playing:
                        activity.refreshNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        // The ticker runs only while paused: Paused starts it, and Playing,
                        // Preparing and Stopped all stop it and force the time view visible, so
                        // the elapsed time is shown whenever the ticker is off.
                        if (activity.timeUpdater != null
                                && activity.currentTimeView != null) {
                            activity.timeUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.timeUpdater != null) {
                            activity.timeUpdater.start();
                        }
                        break;

                    // Preparing takes the title from the service, shows the pause button as if
                    // playing, and resets the seek bar and elapsed time to zero for the new track.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.timeUpdater != null
                                && activity.currentTimeView != null) {
                            activity.timeUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setElapsedTime("0:00");
                        break;

                    case Stopped:
                        // onStop sets seekBar to null, so the bar is looked up again here before
                        // it is reset.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setElapsedTime("0:00");

                        activity.updatePlayPauseButtons(false);

                        if (activity.timeUpdater != null
                                && activity.currentTimeView != null) {
                            activity.timeUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it currently shows something other than
                        // the no-track text; a null statusText or the no-track text is left as it
                        // is.
                        if (activity.statusText != null
                                && !activity.statusText
                                .equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }
                // Every state, handled or not, ends with a redraw of the list so the rows
                // re-render against the new player state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED"
                    .equals(intentAction)) {
                // Both branches format the position the same way; only the seek bar update depends
                // on whether the bar exists. A missing SEEK_POSITION extra reads as 0.
                if (activity.seekBar != null) {
                    int progress = intent.getIntExtra(
                            "com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(progress);
                    activity.setElapsedTime(TimeFormatter.format(progress));
                } else {
                    int progress = intent.getIntExtra(
                            "com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    activity.setElapsedTime(TimeFormatter.format(progress));
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(intentAction)) {
                String nowPlaying = intent
                        .getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
                // An empty or missing text falls back to the no-track string. Otherwise, if the
                // service is stopped and the title shows something other than no-track, the
                // incoming text is replaced by an empty title, matching what the Stopped state
                // does.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else if (activity.audioService != null
                        && activity.audioService.getState() == PlayerState.Stopped) {
                    if (activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                }
                activity.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED"
                    .equals(intentAction)) {
            } else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(intentAction)) {
                String message = intent
                        .getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                // A null message leaves the current title unchanged.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
