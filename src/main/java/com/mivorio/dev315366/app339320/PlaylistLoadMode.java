package com.mivorio.dev315366.app339320;

/**
 * How a playlist's items are loaded.
 */
public enum PlaylistLoadMode {
    AUTOMATIC,
    MANUAL
}
