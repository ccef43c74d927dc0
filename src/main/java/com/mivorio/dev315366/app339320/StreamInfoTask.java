package com.mivorio.dev315366.app339320;

/**
 * Reads a live station's status and stream title (see RemoteInfoTask).
 */
final class StreamInfoTask extends RemoteInfoTask {

    StreamInfoTask(MetadataListener listener) {
        // All the work is done in RemoteInfoTask. Results go to the given listener.
        super(listener);
    }
}
