/*
 * Holds a cache entry's fields, which are package-private and set directly by code in the package.
 * A new entry starts not cached, in state NONE, with progress 0 and an empty path.
 */
package com.mivorio.dev315366.app339320;

/**
 * One cache entry: whether the file is cached, its state, download progress and file path.
 */
public final class CacheItem {

    boolean cached;
    CacheState state = CacheState.NONE;
    int progress;
    String path = "";

    public static CacheItem empty() {
        return new CacheItem();
    }

    public final boolean isCached() {
        return cached;
    }

    /**
     * Each boolean accessor below returns the cached flag itself, so none of them tracks saving,
     * completion or download on its own.
     */
    public final boolean isFlagged() {
        return isCached();
    }

    public final boolean isCacheFlagged() {
        return isCached();
    }

    public final boolean isSaving() {
        return isCached();
    }

    public final boolean isComplete() {
        return isCached();
    }

    public final boolean isFinished() {
        return isCached();
    }

    public final boolean isDownloaded() {
        return isCached();
    }

    public final CacheState getState() {
        return state;
    }

    /**
     * getStatus and getCacheState both return the same state field.
     */
    public final CacheState getStatus() {
        return getState();
    }

    public final CacheState getCacheState() {
        return getState();
    }
}
