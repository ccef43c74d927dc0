/*
 * Relays the audio service's broadcasts to the Radio56927 screen that created it. That screen
 * registers it between onStart and onStop. State changes set the title, play and pause buttons,
 * blinking and seek bar. Position changes set the elapsed time, and text and error broadcasts set
 * the track title.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio56927$AudioServiceReceiver extends BroadcastReceiver
{
  final Radio56927 radio;

  public Radio56927$AudioServiceReceiver(Radio56927 paramRadio56927)
  {
    this.radio = paramRadio56927;
  }

  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String str1 = paramIntent.getAction();
    // Every action is ignored while audioService is null or holds a playlist other than the
    // activity's.
    if (!this.radio.isServicePlayingPlaylist())
      return;
    if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(str1))
    {
      String str2 = paramIntent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
      paramIntent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
      // PlayerState.valueOf throws on a missing STATE extra or on a name that matches no constant.
      switch (PlayerState.valueOf(str2))
      {
      case Preparing:
        if (this.radio.audioService != null)
          this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
        this.radio.updatePlayPauseButtons(true);
        this.radio.stopBlinking();
        if (this.radio.seekBar != null)
          this.radio.seekBar.setProgress(0);
        this.radio.setElapsedText("0:00");
        break;
      case Stopped:
        this.radio.resetProgress();
        this.radio.updatePlayPauseButtons(false);
        this.radio.stopBlinking();
        // The title is blanked only when it is not the no-track message, so that message survives
        // a stop.
        if ((this.radio.statusText != null) && (!this.radio.statusText.equals(this.radio.getString(R.string.no_track))))
          this.radio.setTrackTitle("");
        break;
      case Playing:
        this.radio.updateNowPlayingUi();
        this.radio.updatePlayPauseButtons(true);
        this.radio.stopBlinking();
        break;
      case Paused:
        this.radio.updatePlayPauseButtons(false);
        this.radio.startBlinking();
        break;
      default:
        break;
      }
      // Every row is redrawn after any state change so the list follows the player.
      BaseAdapter localBaseAdapter = (BaseAdapter)this.radio.getListAdapter();
      if (localBaseAdapter != null)
        localBaseAdapter.notifyDataSetChanged();
    }
    else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(str1))
    {
      if (this.radio.seekBar != null)
      {
        // SEEK_POSITION defaults to 0, and the elapsed time is shown even before the seek bar has
        // been found.
        int i = paramIntent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
        this.radio.seekBar.setProgress(i);
        this.radio.setElapsedText(TimeFormatter.format(i));
      }
      else
      {
        int k = paramIntent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
        this.radio.setElapsedText(TimeFormatter.format(k));
      }
    }
    else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(str1))
    {
      String str4 = paramIntent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
      // Null or empty text becomes the no-track message. Real text is blanked while the service is
      // stopped, unless the title already reads no-track.
      if ((str4 != null) && (str4.length() != 0))
      {
        if ((this.radio.audioService != null) && (this.radio.audioService.getState() == PlayerState.Stopped) && (this.radio.statusText != null) && (!this.radio.statusText.equals(this.radio.getString(R.string.no_track))))
          str4 = "";
      }
      else
      {
        str4 = this.radio.getString(R.string.no_track);
      }
      this.radio.setTrackTitle(str4);
    }
    else if ((!"com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(str1)) && ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(str1)))
    {
      String str3 = paramIntent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
      if (str3 != null)
        this.radio.setTrackTitle(str3);
    }
  }
}
