package com.mivorio.dev315366.app339320;

/**
 * Told of the bytes a download has written; checkFinished is asked after each block and returns
 * true when the download is to stop.
 */
interface DownloadProgressListener {

    void addBytes(long transferred);

    /**
     * A true result ends the download, and no further blocks are written.
     */
    boolean checkFinished(long contentLength);
}
