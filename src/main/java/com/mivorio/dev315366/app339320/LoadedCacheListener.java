package com.mivorio.dev315366.app339320;

/**
 * Passes each state change of a cache map that the loader brought in on as a STATUS_CHANGE
 * broadcast of the receiver's service.
 */
final class LoadedCacheListener implements CacheListener {

    final AudioCacheService$AudioCacheLoaderReceiver receiver;

    LoadedCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onStatusChanged(String uri, CacheState status) {
        // Each change goes out at once with its uri and new state; none are merged.
        receiver.service.broadcastStatusChange(uri, status);
    }
}
