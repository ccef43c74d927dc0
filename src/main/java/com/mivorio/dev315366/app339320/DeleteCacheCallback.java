package com.mivorio.dev315366.app339320;

/**
 * Finishes a deleteCache request: a deleted file leaves the entry not cached and READY, and is
 * broadcast as DELETED; a file that could not be deleted is broadcast as an error.
 */
final class DeleteCacheCallback {

    final AudioCacheService service;
    final String uri;
    final String path;

    DeleteCacheCallback(AudioCacheService service, String uri, String path) {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    final void onDeleted(boolean deleted) {
        // The flag and READY status are set before DELETED is broadcast, so the service's entry is
        // already updated when it goes out.
        if (deleted) {
            service.setFlag(uri, false);
            service.setStatus(uri, CacheState.READY);
            service.broadcastDeleted(uri, path);
        } else {
            service.broadcastFileError(path);
        }
    }
}
