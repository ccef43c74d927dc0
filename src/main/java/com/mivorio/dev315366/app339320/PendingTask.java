package com.mivorio.dev315366.app339320;

/**
 * The cache entries by source uri: the cached flag, state, progress and file path of each, and the
 * listener told of state changes. AudioCacheMap holds them; AudioCacheService fronts one.
 */
public interface PendingTask {

    boolean hasItem(String uri);

    CacheItem getItem(String uri);

    boolean isCached(String uri);

    CacheState getStatus(String uri);

    String getPath(String uri);

    /**
     * The reverse of getPath: the uri whose file is at path.
     */
    String getUri(String path);

    String makePath(String uri);

    String getCacheFolder();

    void setListener(CacheListener listener);

    void setFlag(String uri, boolean isCached);

    void setProgress(String uri, int value);

    /**
     * Sets progress and state in one call.
     */
    void setProgressStatus(String uri, int value, CacheState status);

    void setPath(String uri, String path);

    void setStatus(String uri, CacheState status);
}
