/*
 * Turns the player service's broadcasts into updates of a Radio56937 screen. State changes drive
 * the play and pause buttons, the progress blinking, the seek bar and the title. Position changes
 * move the seek bar and time text, text changes replace the title, and errors show their message.
 * Every branch works through the activity's package-visible fields and helpers, and all of it is
 * skipped unless the activity's playlist is the one the service holds. The activity creates one of
 * these in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio56937$AudioServiceReceiver
        extends BroadcastReceiver
{
    // Links back to parent
    final Radio56937 radio;

    public Radio56937$AudioServiceReceiver(Radio56937 otherActivity)
    {
        super();
        this.radio = otherActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final Radio56937 otherActivity;
        otherActivity = this.radio;
        String intentAction = intent.getAction();

        // Broadcasts about another playlist are dropped, so a screen showing a different list is
        // left alone. isPlayingThisPlaylist only compares playlists, so this check also passes
        // while the service is paused or stopped.
        if (otherActivity.isPlayingThisPlaylist()) {
            String stateName;
            if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(intentAction)) {
                stateName = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);

                // The STATE extra must hold the exact name of a PlayerState constant; valueOf
                // throws on a null or unknown name. States without a case here change nothing, but
                // they still reach the list redraw below.
                switch (PlayerState.valueOf(stateName)) {
                    case Playing: {
                        otherActivity.updateNowPlaying();
                        otherActivity.updatePlayButtons(true);
                        otherActivity.showProgressTime();
                        break;
                    }
                    // A preparing track starts from zero: the title comes from the service, the
                    // pause button shows, blinking stops, and the seek bar and clock go back to
                    // 0:00.
                    case Preparing: {
                        if (otherActivity.audioService != null) {
                            otherActivity.setTrackTitle(otherActivity.audioService.getNowPlayingText());
                        }
                        otherActivity.updatePlayButtons(true);
                        otherActivity.showProgressTime();
                        if (otherActivity.seekBar != null) {
                            otherActivity.seekBar.setProgress(0);
                        }
                        otherActivity.setTimeText("0:00");
                        break;
                    }
                    // Paused keeps the last position on screen and starts the time blinking
                    // through the progress timer.
                    case Paused: {
                        otherActivity.updatePlayButtons(false);
                        otherActivity.pauseProgressTimer();
                        break;
                    }
                    // Stopped zeroes the progress and blanks the title, except when the title
                    // already shows the no-track text, which stays.
                    case Stopped:
                        otherActivity.resetProgress();
                        otherActivity.updatePlayButtons(false);
                        otherActivity.showProgressTime();
                        if (otherActivity.statusText != null && !otherActivity.statusText.equals(otherActivity.getString(R.string.no_track))) {
                            otherActivity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Redrawing the rows after every state broadcast lets them pick up the new player
                // state.
                BaseAdapter adapter = (BaseAdapter) otherActivity.getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(intentAction)) {
                // The seek bar, when present, and the clock both show SEEK_POSITION, which is 0
                // when the extra is missing.
                int newPosition;
                if (otherActivity.seekBar != null) {
                    newPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    otherActivity.seekBar.setProgress(newPosition);
                    otherActivity.setTimeText(TimeFormatter.formatTime(newPosition));
                } else {
                    newPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    otherActivity.setTimeText(TimeFormatter.formatTime(newPosition));
                }
            } else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
                // Empty or missing text becomes the no-track string. Otherwise, if the service is
                // stopped and the title shows anything but the no-track string, the title is
                // blanked instead. For example, a stopped player whose title reads a station name
                // gets an empty title rather than the incoming text.
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = otherActivity.getString(R.string.no_track);
                } else if (otherActivity.audioService != null) {
                    if (otherActivity.audioService.getState() == PlayerState.Stopped) {
                        if (otherActivity.statusText != null && !otherActivity.statusText.equals(otherActivity
                                .getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                otherActivity.setTrackTitle(nowPlayingText);
            } else if (!"com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(intentAction)
                    && "com.mivorio.dev315366.app339320.broadcast.ERROR".equals(intentAction)) {
                // Only ERROR reaches this branch, because TRACK_CHANGED is excluded first; a
                // TRACK_CHANGED broadcast does nothing here, and an ERROR without a message leaves
                // the title unchanged.
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    otherActivity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
