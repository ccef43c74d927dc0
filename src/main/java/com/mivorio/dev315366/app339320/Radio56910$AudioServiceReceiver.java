/*
 * Turns the audio service's broadcasts into updates of the Radio56910 screen it was built with.
 * onStart registers it for the state, position, now-playing text, track and error actions, and
 * onStop unregisters it, so it runs only while the activity is started. A broadcast is ignored
 * unless isPlayingPlaylist says the service plays a playlist compatible with the activity's own.
 * State changes drive the play/pause buttons, seek bar, elapsed time and progress ticker, then
 * redraw the list. Position changes move the seek bar and time text, and text changes and errors
 * replace the track title.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio56910$AudioServiceReceiver extends BroadcastReceiver {
  /**
   * Activity whose views, service reference and title state are read and updated; set once by the
   * constructor.
   */
  final Radio56910 radio;

  public Radio56910$AudioServiceReceiver(Radio56910 radio) {
    super();
    this.radio = radio;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
                
    // Guard first, so broadcasts from a service playing some other playlist cannot overwrite this
    // screen's title, time or buttons.
    if (!radio.isPlayingPlaylist()) {
      return;
    }
    
    if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
      String stateStr = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
      int playerType = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
      
      // valueOf throws if the STATE extra is missing or is not the name of a PlayerState constant,
      // so the sender must always include a valid name.
      PlayerState playerState = PlayerState.valueOf(stateStr);
      switch (playerState) {
        // A new track is starting: show its name, switch to the pause button and restart the
        // elapsed time at 0:00. The ticker and time view are touched only when both references
        // exist.
        case Preparing: 
        // Show the Pause button
          if (radio.audioService != null) {
            Radio56910.showTrackTitle(radio, radio.audioService.getTrackName());
          }
          Radio56910.showPlayingButtons(radio, true);            
          if (radio.progressTicker != null && radio.currentTimeView != null) {
            radio.progressTicker.start();
            radio.currentTimeView.setVisibility(View.VISIBLE);
          }
          if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
          }
          Radio56910.showCurrentTime(radio, "0:00");    
        break;
      
        // updateNowPlaying refreshes title and elapsed time and schedules progressUpdater; the
        // pause button then shows and the ticker runs.
        case Playing:
        // Show the Pause button
          radio.updateNowPlaying();
          Radio56910.showPlayingButtons(radio, true);            
          if (radio.progressTicker != null && radio.currentTimeView != null) {
            radio.progressTicker.start();
            radio.currentTimeView.setVisibility(View.VISIBLE);
          }
          break;
      
        case Paused: 
        // Show the Play button
          Radio56910.showPlayingButtons(radio, false);            
           // The seek bar and time text keep their current values; only the ticker stops.
           if (radio.progressTicker != null) {
             radio.progressTicker.stop();
          }
       break;
      
        case Stopped:
          // onStop sets seekBar to null, so it may have to be looked up again before it can be
          // reset to 0.
          if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
          }
          if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
          }
          Radio56910.showCurrentTime(radio, "0:00");
          Radio56910.showPlayingButtons(radio, false);            
          if (radio.progressTicker != null && radio.currentTimeView != null) {
            radio.progressTicker.stop();
            radio.currentTimeView.setVisibility(View.VISIBLE);
          }
          // The title is blanked only when it holds something other than the no-track text; null
          // or the no-track string stay on screen.
          if (radio.statusText == null || radio.statusText.equals(radio.getString(R.string.no_track))) {
          }
          else {
            Radio56910.showTrackTitle(radio, "");
          }
          break;
      }
    
      // Redraw the list after every state change.
      BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
    else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
      // The seek bar moves only if it has already been found, but the time text is updated in both
      // branches because setElapsedText looks up its own view.
      if (radio.seekBar != null) {
        int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
        radio.seekBar.setProgress(seekPosition);
        Radio56910.showCurrentTime(radio, TimeFormatter.format(seekPosition));
      }
      else {
        int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
        Radio56910.showCurrentTime(radio, TimeFormatter.format(seekPosition));
      }
    }
    else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
      String title = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
      // A missing or empty text falls back to the no-track string.
      if (title == null || title.length() == 0) {
        title = radio.getString(R.string.no_track);
      }
      else {
        // When the service is stopped and a real title is on screen, the title is blanked instead
        // of showing the new text, as the Stopped state does.
        if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped &&
            radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
          title = "";
        }
      }
      Radio56910.showTrackTitle(radio, title);
    }
    else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
    }
    else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
      // A broadcast without a message changes nothing.
      String errorMsg = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
      if (errorMsg != null) {
        Radio56910.showTrackTitle(radio, errorMsg);
      }
    }
  }
}
