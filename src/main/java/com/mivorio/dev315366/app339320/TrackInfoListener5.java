package com.mivorio.dev315366.app339320;

/**
 * Receives, on the main thread, the tags read from a track, or null when it could not be read. The
 * callbacks were written under several method names and each implements one of them: the task
 * calls onTrackInfoLoaded, which hands on to the other names.
 */
interface TrackInfoListener5 {

    /**
     * Every name is called in turn, so a callback that overrides two of them runs twice.
     */
    default void onTrackInfoLoaded(TrackInfo info) {
        onTrackInfo(info);
        onTrackInfoReceived(info);
        onResult(info);
        onInfo(info);
        onLookupResult(info);
    }

    /**
     * Each default does nothing, so names a callback does not implement are skipped.
     */
    default void onTrackInfo(TrackInfo info) {
    }

    default void onTrackInfoReceived(TrackInfo info) {
    }

    default void onResult(TrackInfo info) {
    }

    default void onInfo(TrackInfo info) {
    }

    default void onLookupResult(TrackInfo info) {
    }
}
