package com.mivorio.dev315366.app339320;

/**
 * The order in which a playlist is played.
 */
public enum PlaylistMode {
    /**
     * Declaration order fixes each constant's ordinal().
     */
    SEQUENTIAL,
    SHUFFLE
}
