package com.mivorio.dev315366.app339320;

/**
 * What a playlist manager failed at.
 */
public enum CacheError {
    /**
     * Reordering these constants changes their ordinal() values.
     */
    ERROR_SAVING,
    ERROR_LOADING,
    ERROR_EXPANDING
}
