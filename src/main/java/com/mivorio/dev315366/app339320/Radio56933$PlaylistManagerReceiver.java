/*
 * Installs the playlist that the playlist manager service reports as loaded or expanded into the
 * activity. For both results it takes the manager's static current playlist, applies repeat mode
 * OFF and the activity's play order, hands it to the audio service through syncServicePlaylist and
 * redraws the list. After a load it also sends a save request and restores the blinking timer if
 * playback is paused. A failed load falls back to expansion, and an expansion or an expansion
 * error ends the refresh spinner.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Created and registered in onStart, unregistered in onStop.
 */
public class Radio56933$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio56933 activity;

    public Radio56933$PlaylistManagerReceiver(Radio56933 radio56933)
    {
        activity = radio56933;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.Radio56933.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before activity.playlist is replaced, so it compares the service against
            // the old playlist: true when the service has no playlist or holds the same one the
            // screen showed.
            boolean serviceHasPlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                            (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

            // getRepeatMode always returns OFF, so every load or expansion resets the repeat
            // setting.
            RepeatMode repeat = Radio56933.getRepeatMode();
            PlaylistMode shuffle = activity.getPlayOrder();
            // The manager hands its result over through this static slot rather than the intent; a
            // null slot means nothing is installed.
            Playlist newPlaylist = Radio56933_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlaylistMode(shuffle);
                // syncServicePlaylist may already give the service this playlist; the block below
                // does it again when serviceHasPlaylist is set.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());

                // Goes through the manager's SAVE action with the new playlist published as the
                // current one.
                activity.savePlaylist();
                if (serviceHasPlaylist)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.updateNowPlaying();
                // Paused playback gets its blinking timer back, since the redraw above does not
                // restore it.
                if (activity.audioService != null && activity.isPlayingThisPlaylist())
                {
                    if (activity.audioService.getState() == PlayerState.Paused)
                    {
                        if (activity.progressTicker != null)
                        {
                            activity.progressTicker.startBlinking();
                        }
                    }
                }
            }
        }
        else if ("com.mivorio.dev315366.app339320.Radio56933.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No saved playlist was usable, so the activity rebuilds it from resources through the
            // manager's EXPAND action.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev315366.app339320.Radio56933.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same steps as the loaded case except for saving: expandPlaylist asks the manager to
            // save after expanding.
            boolean serviceHasPlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                            (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

            RepeatMode repeat = Radio56933.getRepeatMode();
            PlaylistMode shuffle = activity.getPlayOrder();
            Playlist newPlaylist = Radio56933_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlaylistMode(shuffle);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());

                if (serviceHasPlaylist)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // Runs even when no playlist came back, so the spinner never stays on after an
            // expansion result.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev315366.app339320.Radio56933.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            // Nothing to do once the playlist is saved.
        }
        else if ("com.mivorio.dev315366.app339320.Radio56933.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String status = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
            if (status != null)
            {
                // valueOf throws IllegalArgumentException on an unknown status name.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus)
                {
                    // Only an expansion error needs the spinner removed; other statuses are
                    // ignored here.
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
