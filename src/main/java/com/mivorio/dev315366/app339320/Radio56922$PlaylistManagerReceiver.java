/*
 * Applies playlist manager broadcasts to the owning Radio56922 activity. A loaded or expanded
 * result replaces the activity's playlist with the manager's current playlist. Repeat is reset to
 * OFF and the activity's shuffle mode is kept. The new playlist is synced with the audio service
 * and bound to the list. A loaded playlist is also saved and refreshes the playback UI, while an
 * expanded one ends the progress indicator. A not-loaded result starts an expansion, and an
 * expansion error only hides the progress indicator.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56922$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio56922 activity;

    public Radio56922$PlaylistManagerReceiver(Radio56922 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context pContext, final Intent pIntent) {
        final String action = pIntent.getAction();
        if ("com.mivorio.dev315366.app339320.Radio56922.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the old one: true when the service has no playlist or already plays the same
            // tracks, and only then is the new playlist pushed with setPlaylist and refresh.
            final boolean listensOk = (activity.audioService != null) &&
                            ((activity.audioService.getPlaylist() == null) ||
                            activity.audioService.getPlaylist().hasSameTracks(activity.playlist));
            // Repeat is forced OFF on every reload, while getPlaylistMode still reads the old
            // playlist's mode here, so shuffle survives the swap.
            RepeatMode repeat = RepeatMode.OFF;
            PlaylistMode mode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio56922_PlaylistManager.getCurrentPlaylist();
            // With no current playlist in the manager nothing changes, not even the save.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlaylistMode(mode);
                // Syncing before rebinding aligns the new playlist's current index with the
                // service's current track before the adapter draws; refreshListAdapter also
                // restores the scroll position and starts a CacheSyncTask22.
                activity.syncWithService(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                // save the loaded playlist
                activity.savePlaylist();
                // and maybe play it too
                if (listensOk) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.refreshPlaybackUi();
                // set playing status in case we're restoring from a saved state
                if (activity.audioService != null && activity.isServicePlayingPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    // Blinking marks a paused track when the activity comes back while the service
                    // holds this playlist in the Paused state.
                    activity.startTimeBlinking();
                }
            }
        } else if ("com.mivorio.dev315366.app339320.Radio56922.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // if no data, expand the playlist and wait for those results
            activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app339320.Radio56922.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            final boolean listensOk = (activity.audioService != null) &&
                            ((activity.audioService.getPlaylist() == null) ||
                            activity.audioService.getPlaylist().hasSameTracks(activity.playlist));
            RepeatMode repeat = RepeatMode.OFF;
            PlaylistMode mode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio56922_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlaylistMode(mode);
                activity.syncWithService(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                // and maybe play it too
                if (listensOk) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs even when the manager has no playlist, so the indicator started by
            // expandPlaylist never outlives the expansion.
            activity.hideProgress();
        } else if ("com.mivorio.dev315366.app339320.Radio56922.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to update
        } else if ("com.mivorio.dev315366.app339320.Radio56922.PlaylistManager.broadcast.ERROR".equals(action)) {
            // update the UI depending on the error
            final String value = pIntent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
            if (value != null) {
                // Enum.valueOf throws for an unknown status name; only ERROR_EXPANDING has an
                // effect, hiding the progress started by expandPlaylist.
                final PlaylistStatus status = PlaylistStatus.valueOf(value);
                switch (status) {
                case ERROR_EXPANDING:                   
                    activity.hideProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
