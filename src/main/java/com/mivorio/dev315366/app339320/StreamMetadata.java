package com.mivorio.dev315366.app339320;

/**
 * What a station reports about itself: the counts and bitrate from its status page and the song
 * title from its stream. A station that cannot be read gives the shared empty() instance.
 */
final class StreamMetadata {
    /**
     * Shared instance that callers test for with ==, so a separate all-zero instance is not
     * treated as empty.
     */
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /**
     * Always the same instance, which is what makes the identity test work.
     */
    static StreamMetadata empty() {
        return EMPTY;
    }

    /**
     * Returns the same instance as empty().
     */
    static StreamMetadata none() {
        return empty();
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    /**
     * Returns the current listener count.
     */
    int getListeners() {
        return getCurrentListeners();
    }

    /** Non-zero when the station is online. */
    int getStatus() {
        return status;
    }

    /**
     * These return the status under other names. Non-zero still means online.
     */
    int getStreamStatus() {
        return getStatus();
    }

    int getOnlineStatus() {
        return getStatus();
    }

    int getOnline() {
        return getStatus();
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    /**
     * These return the unique listener count.
     */
    int getTotalListeners() {
        return getUniqueListeners();
    }

    int getListenerSlots() {
        return getUniqueListeners();
    }

    /** Bitrate in kbps. */
    int getBitrate() {
        return bitrate;
    }

    /** The stream title; empty when the stream gave none. */
    String getSongTitle() {
        return songTitle;
    }

    /**
     * Every one of these returns the song title.
     */
    String getCurrentSong() {
        return getSongTitle();
    }

    String getStreamTitle() {
        return getSongTitle();
    }

    String getTitle() {
        return getSongTitle();
    }

    String getDescription() {
        return getSongTitle();
    }

    String getName() {
        return getSongTitle();
    }

    String getServerName() {
        return getSongTitle();
    }

    String getStreamName() {
        return getSongTitle();
    }
}
