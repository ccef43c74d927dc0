/*
 * Receives the audio service's playback broadcasts and mirrors them onto the Radio56891 activity
 * it was built with. It acts only while that activity's playlist is the one the service is
 * playing. State changes move the play/pause buttons, ticker, seek bar, time and title. Position,
 * now-playing text and error broadcasts update the time and title views through the activity's
 * static helpers. Every state change that parses ends by redrawing the list so rows can show the
 * new state.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio56891$AudioServiceReceiver extends BroadcastReceiver {
    final Radio56891 activity;

    public Radio56891$AudioServiceReceiver(Radio56891 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // ASSERTION: This receiver should only be registered with a named filter
        // so do not code checks for intent.getAction() == null.

        final String action = intent.getAction();

        // Broadcasts are ignored unless the service exists and its playlist matches the
        // activity's, so another playlist playing in the service leaves this screen untouched.
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
                // A missing or unknown state name returns early, before the list adapter is
                // notified.
                if (stateString == null) {
                    return;
                }
                PlayerState state;
                try {
                    state = PlayerState.valueOf(stateString);
                } catch (IllegalArgumentException e) {
                    return;
                }
                switch (state) {
                    // Preparing shows the service's now-playing text, shows the pause button and
                    // zeroes the seek bar and time before audio starts.
                    case Preparing:
                        if (activity.audioService != null) {
                            Radio56891.showTrackTitle(activity, activity.audioService.getNowPlayingText());
                        }
                        Radio56891.setPlayingState(activity, true);
                        Radio56891.stopTicker(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        Radio56891.showTime(activity, "0:00");
                        break;
                    // updatePlaybackUi refreshes title, time and buttons from the service.
                    // setPlayingState(true) then runs last, so the pause button ends up visible
                    // whatever the service reported.
                    case Playing: {
                            Radio56891.isSeekBarEnabled();
                            Radio56891.isPositionShown();
                            activity.updatePlaybackUi();
                            Radio56891.setPlayingState(activity, true);
                            Radio56891.stopTicker(activity);

                        break;
                    }
                    // Paused shows the play button and starts the activity's ticker.
                    case Paused:
                            Radio56891.setPlayingState(activity, false);
                            Radio56891.startTicker(activity);

                        break;
                    // The title is blanked on stop unless it already shows the no_track string,
                    // which statusText holds because setTrackTitle records every title it sets.
                    case Stopped:
                        Radio56891.resetPosition(activity);
                        Radio56891.setPlayingState(activity, false);
                        Radio56891.stopTicker(activity);
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            Radio56891.showTrackTitle(activity, "");
                        }

                        break;
                    default:
                        break;
                }

                // Runs after any handled state so list rows redraw with the new state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
                    // Without a seek bar, only the formatted time text is updated.
                    if (activity.seekBar != null) {
                        int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(seekPosition);
                        Radio56891.showTime(activity, Radio56891.formatTime(seekPosition));
                    } else {
                        Radio56891.isPositionShown();
                        int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                        Radio56891.showTime(activity, Radio56891.formatTime(seekPosition));
                    }
            } else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    Radio56891.isNowPlayingTextShown();
                    String text = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes the no_track string. Text arriving while the service is
                    // stopped clears the title instead, unless the title already reads no_track.
                    if (text == null || text.length() == 0) {
                        text = activity.getString(R.string.no_track);
                    } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                    Radio56891.showTrackTitle(activity, text);

            } else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
                    // A null error message leaves the title as it is.
                    String message = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                    if (message != null) {
                        Radio56891.showTrackTitle(activity, message);
                    }
            }
        }
    }
}
