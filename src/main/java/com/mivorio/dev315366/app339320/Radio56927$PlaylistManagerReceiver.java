/*
 * Applies the playlist manager's replies to the Radio56927 activity that registered it in onStart.
 * A loaded or expanded playlist is taken from Radio56927_PlaylistManager.getCurrentPlaylist and
 * given the activity's shuffle mode with repeat off. It is then synced to the service and shown. A
 * failed load starts an expansion, and an expansion error hides the refresh spinner.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56927$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Radio56927 radio;

  public Radio56927$PlaylistManagerReceiver(Radio56927 paramRadio56927)
  {
    this.radio = paramRadio56927;
  }

  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    boolean bool = true;
    String str2 = paramIntent.getAction();
    if ("com.mivorio.dev315366.app339320.Radio56927.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(str2))
    {
      // The service is pointed at the new playlist only when it is bound and either has no
      // playlist or already plays the activity's one; a service playing another playlist is left
      // alone.
      if ((this.radio.audioService == null) || ((this.radio.audioService.getPlaylist() != null) && (!this.radio.audioService.getPlaylist().isSameAs(this.radio.playlist))))
        bool = false;
      RepeatMode localRepeatMode2 = RepeatMode.OFF;
      // This is read before the playlist field is replaced, so the old playlist's shuffle mode
      // carries over to the new one.
      PlaylistMode localPlaylistMode2 = this.radio.getPlaylistMode();
      Playlist localPlaylist2 = Radio56927_PlaylistManager.getCurrentPlaylist();
      if (localPlaylist2 != null)
      {
        this.radio.playlist = localPlaylist2;
        this.radio.playlist.setRepeatMode(localRepeatMode2);
        this.radio.playlist.setPlaylistMode(localPlaylistMode2);
        this.radio.syncServicePlaylist(this.radio.playlist);
        this.radio.refreshList(this.radio.getListView());
        // Only the loaded branch calls savePlaylist; expandPlaylist already passes
        // SAVE_AFTER_EXPANDING with its request.
        this.radio.savePlaylist();
        if (bool)
        {
          this.radio.audioService.setPlaylist(this.radio.playlist);
          this.radio.audioService.resetState();
        }
        this.radio.updateNowPlayingUi();
        // A paused service restarts the blinking of the elapsed time, which updateNowPlayingUi
        // does not do.
        if ((this.radio.audioService != null) && (this.radio.isServicePlayingPlaylist()) && (this.radio.audioService.getState() == PlayerState.Paused))
          this.radio.startBlinking();
      }
    }
    else if ("com.mivorio.dev315366.app339320.Radio56927.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(str2))
    {
      this.radio.expandPlaylist();
    }
    else if ("com.mivorio.dev315366.app339320.Radio56927.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(str2))
    {
      if ((this.radio.audioService == null) || ((this.radio.audioService.getPlaylist() != null) && (!this.radio.audioService.getPlaylist().isSameAs(this.radio.playlist))))
        bool = false;
      RepeatMode localRepeatMode1 = RepeatMode.OFF;
      PlaylistMode localPlaylistMode1 = this.radio.getPlaylistMode();
      Playlist localPlaylist1 = Radio56927_PlaylistManager.getCurrentPlaylist();
      if (localPlaylist1 != null)
      {
        this.radio.playlist = localPlaylist1;
        this.radio.playlist.setRepeatMode(localRepeatMode1);
        this.radio.playlist.setPlaylistMode(localPlaylistMode1);
        this.radio.syncServicePlaylist(this.radio.playlist);
        this.radio.refreshList(this.radio.getListView());
        if (bool)
        {
          this.radio.audioService.setPlaylist(this.radio.playlist);
          this.radio.audioService.resetState();
        }
      }
      // This runs even when no playlist came back, so the spinner is cleared after any expansion
      // reply.
      this.radio.hideRefreshProgress();
    }
    else if ((!"com.mivorio.dev315366.app339320.Radio56927.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(str2)) && ("com.mivorio.dev315366.app339320.Radio56927.PlaylistManager.broadcast.ERROR".equals(str2)))
    {
      String str1 = paramIntent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
      if (str1 != null)
      {
        // valueOf throws on a status name that matches no PlaylistStatus constant; only
        // ERROR_EXPANDING has an effect.
        PlaylistStatus localPlaylistStatus = PlaylistStatus.valueOf(str1);
        switch (localPlaylistStatus)
        {
        case ERROR_EXPANDING:
          this.radio.hideRefreshProgress();
          break;
        default:
          break;
        }
      }
    }
  }
}
