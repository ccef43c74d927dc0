package com.mivorio.dev315366.app339320;

/**
 * Told by the cache map when an entry's state changes.
 */
public interface CacheListener {

    /**
     * status is the entry's state after the change.
     */
    void onStatusChanged(String uri, CacheState status);
}
