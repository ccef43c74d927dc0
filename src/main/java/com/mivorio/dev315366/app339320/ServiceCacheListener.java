package com.mivorio.dev315366.app339320;

/**
 * Passes each state change of the service's cache map on as a STATUS_CHANGE broadcast.
 */
final class ServiceCacheListener implements CacheListener {

    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onStatusChanged(String uri, CacheState status) {
        // The uri is passed on unchanged, so receivers match entries by the same key.
        service.broadcastStatusChange(uri, status);
    }
}
