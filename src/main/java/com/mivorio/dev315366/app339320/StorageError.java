package com.mivorio.dev315366.app339320;

/**
 * Another name for PlaylistStatus, under which a switch-map class reads its error constants.
 */
final class StorageError {
    static final PlaylistStatus ERROR_SAVING = PlaylistStatus.ERROR_SAVING;
    static final PlaylistStatus ERROR_LOADING = PlaylistStatus.ERROR_LOADING;
    static final PlaylistStatus ERROR_EXPANDING = PlaylistStatus.ERROR_EXPANDING;

    private StorageError() {
    }

    /**
     * Returns PlaylistStatus.values(), so the indexes follow the PlaylistStatus ordinals.
     */
    static PlaylistStatus[] values() {
        return PlaylistStatus.values();
    }
}
