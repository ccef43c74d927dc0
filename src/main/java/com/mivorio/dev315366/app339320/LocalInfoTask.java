package com.mivorio.dev315366.app339320;

/**
 * Reads the tags of a local file (see RemoteInfoTask).
 */
final class LocalInfoTask extends RemoteInfoTask {

    /**
     * All reading is done by RemoteInfoTask; this type adds nothing to it.
     */
    LocalInfoTask(TrackInfoListener5 listener) {
        super(listener);
    }
}
