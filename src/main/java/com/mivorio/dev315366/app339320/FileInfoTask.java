package com.mivorio.dev315366.app339320;

/**
 * Reads the tags of a file (see RemoteInfoTask).
 */
final class FileInfoTask extends RemoteInfoTask {

    /**
     * All reading is done by RemoteInfoTask; this type adds nothing to it.
     */
    FileInfoTask(TrackInfoListener5 listener) {
        super(listener);
    }
}
