/*
 * Turns playback broadcasts from the audio service into updates of the radio activity's controls,
 * reading and writing that activity's package-visible fields directly. Each broadcast is ignored
 * unless the service is playing the activity's own playlist. After that check, the action string
 * picks the handler: player state, playback position, now-playing text or error message.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio56926$AudioServiceReceiver extends BroadcastReceiver {
    final Radio56926 activity;

    public Radio56926$AudioServiceReceiver(Radio56926 radio) {
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isServiceOnPlaylist is already false when audioService or the activity's playlist is
        // null, so broadcasts that arrive before binding or before a playlist loads are dropped.
        if (activity.isServiceOnPlaylist()) {
            if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold an exact PlayerState constant name; Enum.valueOf
                // throws IllegalArgumentException for any other name and NullPointerException when
                // the extra is missing.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                    // A new track is starting: show its now-playing text, switch to the pause
                    // button, stop the ticker with the time label left visible, and reset the
                    // position display to 0:00.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayButtons(true);
                        if (activity.positionTicker != null && activity.currentTimeView != null) {
                            activity.positionTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Playing:
                        Radio56926.hasSeekBar();
                        Radio56926.showsCurrentTime();
                        activity.updateNowPlaying();
                        activity.updatePlayButtons(true);
                        if (activity.positionTicker != null && activity.currentTimeView != null) {
                            activity.positionTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused is the only state that starts positionTicker; Preparing, Playing and
                    // Stopped stop it and force the time label visible again.
                    case Paused:
                        activity.updatePlayButtons(false);
                        if (activity.positionTicker != null) {
                            activity.positionTicker.start();
                        }
                        break;
                    case Stopped:
                        // seekBar is cleared in onStop, so it is looked up again here; if no such
                        // view exists it stays null and only the time text is reset.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayButtons(false);
                        if (activity.positionTicker != null && activity.currentTimeView != null) {
                            activity.positionTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it shows something other than the
                        // no_track text, so a no-track message survives a stop.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Each state broadcast, including states that fall to default, ends by telling the
                // adapter to redraw its rows.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
                // SEEK_POSITION defaults to 0 and is formatted by TimeFormatter; with a seek bar
                // both the bar and the label follow it, otherwise only the label.
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormatter.format(seekPosition));
                } else {
                    Radio56926.showsCurrentTime();
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    activity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio56926.showsNowPlayingText();
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped
                        && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    // A missing or empty text becomes no_track; a real text is blanked while the
                    // service is Stopped and the title is not already no_track, matching the
                    // Stopped branch above.
                    nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            } else if("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
                // TRACK_CHANGED reaches no code; an ERROR replaces the title with its message, and
                // a missing message leaves the title as it is.
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
