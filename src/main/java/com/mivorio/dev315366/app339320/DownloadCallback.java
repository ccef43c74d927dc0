/*
 * Progress callback for one download: addBytes keeps a running byte total, and checkFinished
 * forwards path, content length and that total to the FileDownloader.
 */
package com.mivorio.dev315366.app339320;

// Counts the bytes transferred for one file and reports progress to the downloader
final class DownloadCallback implements DownloadProgressListener {
    final FileDownloader downloader;
    private String path;
    boolean finished;
    private long bytesWritten;

    DownloadCallback(FileDownloader downloader, String path) {
        this.downloader = downloader;
        this.path = path;
    }

    @Override
    public final boolean checkFinished(long contentLength) {
        // Once finished is true, checkFinished reports no more progress and only returns the flag.
        if (!finished) {
            downloader.reportProgress(path, contentLength, bytesWritten);
        }

        return finished;
    }

    @Override
    public final void addBytes(long transferred) {
        bytesWritten += transferred;
    }
}
