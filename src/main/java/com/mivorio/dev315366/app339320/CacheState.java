package com.mivorio.dev315366.app339320;

/**
 * The state of a cache entry: its download, and the player's use of the item.
 */
public enum CacheState {
    /**
     * NONE is the state a new CacheItem starts in.
     */
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    READY,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
