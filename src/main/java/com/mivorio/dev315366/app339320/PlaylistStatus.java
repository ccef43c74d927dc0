package com.mivorio.dev315366.app339320;

/**
 * The state of a section's playlist manager, stored under "STATUS" and sent with its broadcasts.
 */
public enum PlaylistStatus {
    /**
     * If a status is kept by name or ordinal, renaming or reordering changes what reads back.
     */
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    EXPANDING,
    EXPANDED,
    SAVING,
    SAVED,
    CANCELLED_LOADING,
    CANCELLED_EXPANDING,
    ERROR_LOADING,
    ERROR_EXPANDING,
    ERROR_SAVING
}
