/*
 * Builds lookup tables from enum ordinals to fixed case numbers starting at 1, one table each for
 * CacheError, PlayerState and RepeatMode. The static initializer fills them once. A slot for a
 * constant that is not listed stays 0.
 */
package com.mivorio.dev315366.app339320;

final class EnumSwitchMaps4 {

    /**
     * This table is indexed by CacheError ordinal and holds 1, 2 and 3 for the saving, loading and
     * expanding errors.
     */
    static final int $SwitchMap$com$mivorio$dev315366$app339320$CacheError[];
    static final int $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[];
    static final int $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[];

    static  {
        // Sizing each table from values() keeps every current ordinal in range, even if constants
        // are added later.
        $SwitchMap$com$mivorio$dev315366$app339320$CacheError = new int[CacheError.values().length];

        try {
            // Each assignment sits in its own try block. A listed constant that is gone raises
            // NoSuchFieldError, which skips only that entry and leaves its slot at 0. For example,
            // without ERROR_LOADING, ERROR_SAVING would still map to 1 and ERROR_EXPANDING to 3.
            $SwitchMap$com$mivorio$dev315366$app339320$CacheError[CacheError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) { /* empty */ }
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$CacheError[CacheError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror1) { /* empty */ }
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$CacheError[CacheError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror2) { /* empty */ }

        $SwitchMap$com$mivorio$dev315366$app339320$PlayerState = new int[PlayerState.values().length];

        try {
            // PlayerState maps Preparing, Stopped, Playing and Paused to 1 through 4, in that
            // order.
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror3) { /* empty */ }
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror4) { /* empty */ }
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror5) { /* empty */ }
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError nosuchfielderror6) { /* empty */ }

        $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode = new int[RepeatMode.values().length];

        try {
            // RepeatMode maps OFF, ONE_TRACK and ALL_TRACKS to 1, 2 and 3.
            $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror7) { /* empty */ }
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror8) { /* empty */ }
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror9) { /* empty */ }
    }
}
