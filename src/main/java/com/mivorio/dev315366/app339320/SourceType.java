package com.mivorio.dev315366.app339320;

/**
 * Where an item's audio comes from: a file in the app's assets, a remote file, a live stream, or a
 * playlist file (M3U, PLS, ASX, XSPF) that names live streams. The constant names are the track
 * types in a section's track_types array.
 */
public enum SourceType {
    ASSET,
    FILE,
    STREAM,
    M3U,
    PLS,
    ASX,
    XSPF;

    /** True for live streams and the playlist files that name them. */
    public boolean isLive() {
        // Everything except ASSET and FILE counts as live, so a new constant is live unless it is
        // added here.
        return this != ASSET && this != FILE;
    }

    /** True for a playlist file that expands into streams. */
    public boolean isPlaylist() {
        // This is all the live types except STREAM: M3U, PLS, ASX and XSPF.
        return isLive() && this != STREAM;
    }

    /** The source type named by a track type string, in any case; null for none. */
    public static SourceType fromName(String name) {
        if (name != null) {
            for (SourceType type : values()) {
                // The name is trimmed, so " pls " matches PLS. An unknown name falls through to
                // null.
                if (type.name().equalsIgnoreCase(name.trim())) {
                    return type;
                }
            }
        }
        return null;
    }

    /**
     * Every one of these returns isLive().
     */
    public boolean isStream() { return isLive(); }
    public boolean isLiveStream() { return isLive(); }
    public boolean isComplete() { return isLive(); }
    public boolean isEnabled() { return isLive(); }
    public boolean isLocal() { return isLive(); }
    public boolean isRemote() { return isLive(); }
    public boolean isCached() { return isLive(); }
    public boolean isSaved() { return isLive(); }
    public boolean isDownloaded() { return isLive(); }
    public boolean isAvailable() { return isLive(); }
    public boolean isStreamUrl() { return isLive(); }
    public boolean isStreamOnly() { return isLive(); }
}
