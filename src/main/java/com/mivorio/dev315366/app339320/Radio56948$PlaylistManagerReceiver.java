/*
 * Applies the playlist manager's broadcasts to the Radio56948 activity given to its constructor.
 * When a playlist has been loaded or expanded, the manager's static current playlist becomes the
 * activity's playlist with repeat reset to OFF and the activity's shuffle mode kept. It is handed
 * to the audio service when the service has no playlist, an identical one or one from the same
 * source, carrying over the service's current track and player state, and the list view is then
 * rebuilt. A failed load starts an expansion from resources, and an expansion error hides the
 * refresh spinner. Only the loaded branch saves the playlist, while the activity's expansion
 * request already asks the manager to save after expanding.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56948$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio56948 activity;

    public Radio56948$PlaylistManagerReceiver(Radio56948 radio56948) {
        super();
        this.activity = radio56948;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.Radio56948.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it tells whether the service had
            // no playlist or was playing the old one; the second handoff near the end of this
            // branch uses it.
            boolean playListIsServicePlaylist = this.activity.audioService != null
                    && (this.activity.audioService.getPlaylist() == null || this.activity
                        .audioService.getPlaylist().hasSameSource(this.activity.playlist));
            // Every loaded playlist starts with repeat off, while the shuffle mode is read from
            // the current playlist or the service before the swap.
            RepeatMode onlyTrack = RepeatMode.OFF;
            PlaylistMode shuffleMode = this.activity.getPlaylistMode();
            // The manager passes the playlist through its static current slot rather than through
            // the intent; an empty slot skips the whole update.
            Playlist newPlaylist = Radio56948_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(onlyTrack);
                this.activity.playlist.setPlaylistMode(shuffleMode);

                if (this.activity.audioService != null
                        && newPlaylist != null) {
                    Playlist serviceList = this.activity.audioService.getPlaylist();
                    boolean listsAreEqual = true;
                    if (serviceList != null) {
                        // beginComparison is called before each isIdentical check, in both the
                        // loaded and the expanded branch.
                        Playlist.beginComparison();
                        listsAreEqual = serviceList.isIdentical(this.activity.playlist);
                    }
                    // A service playlist from a different source is left untouched here; only a
                    // missing, identical or same-source list is replaced.
                    if (serviceList == null || listsAreEqual || serviceList.hasSameSource(newPlaylist)) {
                        if (serviceList != null) {
                            if (!listsAreEqual) {
                                // Finds where the service's current track sits in the new list.
                                // The service list's own index is kept when it still points at the
                                // service's track; otherwise the track is searched for by item and
                                // then by URI, with -1 for not found or no track. Example: the
                                // service list's index is -1 but the service's current track is
                                // the fifth entry of the new list, so indexOf returns 4.
                                int currentIndex = serviceList.getCurrentIndex();
                                if (currentIndex == -1
                                        || !AudioItem.isSameTrack(
                                                serviceList.getTrack(currentIndex), this.activity
                                                .audioService.getCurrentTrack())) {
                                    AudioItem serviceTrack = this.activity.audioService
                                            .getCurrentTrack();
                                    if (serviceTrack != null) {
                                        currentIndex = newPlaylist.indexOf(serviceTrack);
                                        if (currentIndex == -1) {
                                            currentIndex = newPlaylist.indexOfUri(serviceTrack
                                                    .getUri());
                                        }
                                    } else {
                                        currentIndex = -1;
                                    }
                                }
                                // An index outside the new list is not applied, which leaves the
                                // new list's own current index.
                                if (newPlaylist.isValidIndex(currentIndex)) {
                                    newPlaylist.setCurrentIndex(currentIndex);
                                }
                            }
                            // The new list takes the service's player state so both report the
                            // same state.
                            newPlaylist.setPlayerState(this.activity.audioService.getPlayerState());
                        }
                        // setPlaylist is followed by linkPlaylist here, as at every other handoff
                        // to the service.
                        this.activity.audioService.setPlaylist(newPlaylist);
                        this.activity.audioService.linkPlaylist();
                    }
                }

                // updateList refills or creates the adapter and restores the saved scroll
                // position, then savePlaylist writes the list back to the JSON file through the
                // manager.
                this.activity.updateList(this.activity.getListView());
                this.activity.savePlaylist();

                // activity.playlist is now newPlaylist, so this hands the new list to the service
                // whenever it had none or played the old one, even when the checks above left the
                // service alone.
                if (playListIsServicePlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.linkPlaylist();
                }

                // Title, time and buttons are brought up to date, and the time blinks again when
                // the service is paused on this list.
                this.activity.updateNowPlaying();
                if (this.activity.audioService != null
                        && this.activity.isServicePlayingThisList()
                        && this.activity.audioService.getPlayerState() == PlayerState.Paused) {
                    if (this.activity.progressTicker != null) {
                        this.activity.progressTicker.startBlinking();
                    }
                }
            }
        } else if ("com.mivorio.dev315366.app339320.Radio56948.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved playlist could be loaded, so one is built from the resource arrays through
            // an expansion request.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app339320.Radio56948.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev315366.app339320.Radio56948.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean playListIsServicePlaylist = this.activity.audioService != null
                    && (this.activity.audioService.getPlaylist() == null || this.activity
                        .audioService.getPlaylist().hasSameSource(this.activity.playlist));
            RepeatMode onlyTrack = RepeatMode.OFF;
            PlaylistMode shuffleMode = this.activity.getPlaylistMode();
            Playlist newPlaylist = Radio56948_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(onlyTrack);
                this.activity.playlist.setPlaylistMode(shuffleMode);

                if (this.activity.audioService != null
                        && newPlaylist != null) {
                    Playlist serviceList = this.activity.audioService.getPlaylist();
                    boolean listsAreEqual = true;
                    if (serviceList != null) {
                        Playlist.beginComparison();
                        listsAreEqual = serviceList.isIdentical(this.activity.playlist);
                    }
                    if (serviceList == null || listsAreEqual || serviceList.hasSameSource(newPlaylist)) {
                        if (serviceList != null) {
                            if (!listsAreEqual) {
                                int currentIndex = serviceList.getCurrentIndex();
                                if (currentIndex == -1
                                        || !AudioItem.isSameTrack(
                                                serviceList.getTrack(currentIndex), this.activity
                                                .audioService.getCurrentTrack())) {
                                    AudioItem serviceTrack = this.activity.audioService
                                            .getCurrentTrack();
                                    if (serviceTrack != null) {
                                        currentIndex = newPlaylist.indexOf(serviceTrack);
                                        if (currentIndex == -1) {
                                            currentIndex = newPlaylist.indexOfUri(serviceTrack
                                                    .getUri());
                                        }
                                    } else {
                                        currentIndex = -1;
                                    }
                                }
                                if (newPlaylist.isValidIndex(currentIndex)) {
                                    newPlaylist.setCurrentIndex(currentIndex);
                                }
                            }
                            newPlaylist.setPlayerState(this.activity.audioService.getPlayerState());
                        }
                        this.activity.audioService.setPlaylist(newPlaylist);
                        this.activity.audioService.linkPlaylist();
                    }
                }

                this.activity.updateList(this.activity.getListView());

                if (playListIsServicePlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.linkPlaylist();
                }
            }
            // Runs whether or not a playlist arrived, so the spinner stops on every expansion
            // result.
            this.activity.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app339320.Radio56948.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws for an unknown status name; only ERROR_EXPANDING is acted on, and
                // other statuses change nothing.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING: {
                        this.activity.hideRefreshProgress();
                    }
                    break;
                }
            }
        }
    }
}
