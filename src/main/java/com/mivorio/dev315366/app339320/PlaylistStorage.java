package com.mivorio.dev315366.app339320;

/**
 * The name two playlist managers use for PlaylistFile.
 */
public class PlaylistStorage extends PlaylistFile {
    /**
     * Both constructors only forward to PlaylistFile; no behaviour is added.
     */
    public PlaylistStorage() {
    }

    public PlaylistStorage(Playlist playlist) {
        super(playlist);
    }
}
