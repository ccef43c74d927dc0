/*
 * Turns AudioService broadcasts into UI updates on the Radio56873 activity it was built with.
 * Every action is ignored unless isPlayingCurrentPlaylist says the service is playing this
 * activity's playlist. STATE_CHANGED switches on the PlayerState named in the STATE extra to
 * toggle the play/pause buttons, the progress timer and the time and title views, then repaints
 * the list adapter. POSITION_CHANGED moves the seek bar and time text, while
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the title text. Radio56873 creates and registers this
 * receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * Receives messages from the AudioService and updates the UI.
 */
public class Radio56873$AudioServiceReceiver extends BroadcastReceiver {
  /**
   * Activity whose fields and static helpers every branch updates; it is fixed at construction.
   */
  final Radio56873 activity;

  public Radio56873$AudioServiceReceiver(Radio56873 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // Broadcasts are dropped while the service plays some other playlist, so another list never
    // disturbs this screen's controls.
    if (activity.isPlayingCurrentPlaylist()) {
      if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
        String state = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
        intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
        // Enum valueOf throws NullPointerException if the STATE extra is absent, and
        // IllegalArgumentException if it is not a PlayerState constant name.
        switch (PlayerState.valueOf(state)) {
          case Stopped:
            Radio56873.resetPosition(activity);
            Radio56873.showPlayingButtons(activity, false);
            Radio56873.stopProgressTimer(activity);
            // Stopped resets the seek bar and time to 0:00 first, then keeps the time view visible
            // even though the timer has been stopped.
            if (activity.timeCurrentView != null) {
              activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            // Clear the title unless it already says there's no track
            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
              Radio56873.showTrackTitle(activity, "");
            }
            break;
          case Preparing:
            if (activity.audioService != null) {
              // Preparing shows the service's title and starts the timer from a zeroed seek bar,
              // so the time reads 0:00 until a position broadcast arrives.
              Radio56873.showTrackTitle(activity, activity.audioService.getTrackTitle());
            }
            Radio56873.showPlayingButtons(activity, true);
            Radio56873.startProgressTimer(activity);
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            Radio56873.showCurrentTime(activity, "0:00");
            break;
          case Playing:
            Radio56873.isSeekable();
            Radio56873.showsCurrentTime();
            // Playing re-reads the position and title through updatePlaybackUi, which also reposts
            // the one-second position updater when the service timer is active.
            activity.updatePlaybackUi();
            Radio56873.showPlayingButtons(activity, true);
            Radio56873.startProgressTimer(activity);
            break;
          case Paused:
            Radio56873.showPlayingButtons(activity, false);

            // Stop the progress ticker
            Radio56873.stopProgressTimer(activity);
            break;
          default:
            break;
        }

        // After any state change the list is repainted so row highlighting follows the new state;
        // the cast requires the list adapter to be a BaseAdapter.
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
        if (activity.seekBar != null) {
          // The SEEK_POSITION extra defaults to 0 and is shown both as seek bar progress and as
          // formatted time text.
          int pos = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(pos);
          Radio56873.showCurrentTime(activity, Radio56873.formatTime(pos));
        } else {
          // Without a seek bar, only the time text changes.
          Radio56873.showsCurrentTime();
          int pos = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
          Radio56873.showCurrentTime(activity, Radio56873.formatTime(pos));
        }
      } else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        Radio56873.showsNowPlayingText();
        String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
        // Missing or empty text becomes the no_track string. Non-empty text is blanked while the
        // service is stopped, unless the title already reads no_track, which matches the Stopped
        // branch above.
        if (nowPlaying == null || nowPlaying.length() == 0) {
          nowPlaying = activity.getString(R.string.no_track);
        } else if (activity.audioService != null
            && activity.audioService.getPlayerState() == PlayerState.Stopped
            && activity.statusText != null
            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
          nowPlaying = "";
        }
        Radio56873.showTrackTitle(activity, nowPlaying);
      } else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
        // Track changes are not handled here
      } else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
        // Only a non-null ERROR_MESSAGE replaces the title; a missing message leaves the current
        // title in place.
        String errMsg = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
        if (errMsg != null) {
          Radio56873.showTrackTitle(activity, errMsg);
        }
      }
    }
  }
}
