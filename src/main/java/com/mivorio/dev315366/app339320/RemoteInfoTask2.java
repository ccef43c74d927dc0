package com.mivorio.dev315366.app339320;

/**
 * Reads the tags of the file at a URI (see RemoteInfoTask).
 */
final class RemoteInfoTask2 extends RemoteInfoTask {

    /**
     * Accepts only a TrackInfoListener5. A MetadataListener needs RemoteInfoTask.
     */
    RemoteInfoTask2(TrackInfoListener5 listener) {
        super(listener);
    }
}
