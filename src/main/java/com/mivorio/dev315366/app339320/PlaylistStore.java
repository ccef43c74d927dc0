package com.mivorio.dev315366.app339320;

/**
 * The name two playlist managers use for PlaylistFile.
 */
public class PlaylistStore extends PlaylistFile {
    /**
     * Both constructors only forward to PlaylistFile; no behaviour is added.
     */
    public PlaylistStore() {
    }

    public PlaylistStore(Playlist playlist) {
        super(playlist);
    }
}
