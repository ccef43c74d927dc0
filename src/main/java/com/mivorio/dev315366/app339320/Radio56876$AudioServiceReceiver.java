/*
 * Turns the audio service's broadcasts into updates of the activity's track title, time text, seek
 * bar, play and pause buttons and list rows. Every action is ignored unless the activity's
 * playlist is the one the service holds, so broadcasts about another playlist leave this screen
 * alone. A state change picks a case per PlayerState and then redraws the list; position,
 * now-playing text and error broadcasts each rewrite one view through the activity's static
 * helpers.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio56876$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose views are updated; it registers this receiver in onStart and unregisters
     * it in onStop.
     */
    final Radio56876 activity;
    
    public Radio56876$AudioServiceReceiver(final Radio56876 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // isPlayingThisPlaylist also returns false while audioService is null, so nothing is
        // updated before the service has been handed to the activity.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws if the extra is null or names no PlayerState constant; the
                // default branch covers only constants that have no case here.
                switch (PlayerState.valueOf(stringExtra)) {
                    case Preparing: {
                        if (this.activity.audioService != null) {
                            // Shows the service's now-playing text as soon as preparation starts,
                            // before any position arrives.
                            Radio56876.showTrackTitle(this.activity, this.activity.audioService.getNowPlayingText());
                        }
                        // Passing true shows the pause button and hides play, since this playlist
                        // is already known to be the service's.
                        Radio56876.togglePlayPause(this.activity, true);
                        Radio56876.stopProgressTimer(this.activity);
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        Radio56876.showTimeText(this.activity, "0:00");
                        break;
                    }
                    case Playing: {
                        // showsSeekBar and showsElapsedTime return constants and their results are
                        // discarded; refreshPlaybackUi is what rewrites title, time and buttons.
                        Radio56876.showsSeekBar();
                        Radio56876.showsElapsedTime();
                        this.activity.refreshPlaybackUi();
                        Radio56876.togglePlayPause(this.activity, true);
                        Radio56876.stopProgressTimer(this.activity);
                        break;
                    }
                    case Paused: {
                        Radio56876.togglePlayPause(this.activity, false);
                        // Paused is the only state here that starts the progress ticker;
                        // Preparing, Playing and Stopped all stop it.
                        Radio56876.startProgressTimer(this.activity);
                        break;
                    }
                    case Stopped: {
                        Radio56876.resetProgress(this.activity);
                        Radio56876.togglePlayPause(this.activity, false);
                        Radio56876.stopProgressTimer(this.activity);
                        // Clears the title unless it already shows the no-track text, so a stopped
                        // player keeps that placeholder but drops a stale track name.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            Radio56876.showTrackTitle(this.activity, "");
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Every state change redraws the rows so the adapter can reflect the new player
                // state.
                final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
                // With a seek bar both views move to the broadcast position; without one only the
                // time text is updated, still through formatPosition.
                if (this.activity.seekBar != null) {
                    final int intExtra = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(intExtra);
                    Radio56876.showTimeText(this.activity, Radio56876.formatPosition(intExtra));
                }
                else {
                    final Radio56876 activity = this.activity;
                    Radio56876.showsElapsedTime();
                    final int intExtra2 = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                    Radio56876.showTimeText(this.activity, Radio56876.formatPosition(intExtra2));
                }
            }
            else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                final Radio56876 activity2 = this.activity;
                Radio56876.showsNowPlayingText();
                String stringExtra2 = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no-track string; a real text is blanked
                // instead when the service is stopped and the title already shows something other
                // than that string.
                if (stringExtra2 == null || stringExtra2.length() == 0) {
                    stringExtra2 = this.activity.getString(R.string.no_track);
                }
                else if (this.activity.audioService != null && this.activity.audioService.getPlayerState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    stringExtra2 = "";
                }
                Radio56876.showTrackTitle(this.activity, stringExtra2);
            }
            else if (!"com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
                final String stringExtra3 = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                // An error broadcast without a message leaves the title as it was.
                if (stringExtra3 != null) {
                    Radio56876.showTrackTitle(this.activity, stringExtra3);
                }
            }
        }
    }
}
