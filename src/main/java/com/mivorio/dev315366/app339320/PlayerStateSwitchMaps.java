/*
 * Builds three static int tables, indexed by enum ordinal, that turn an ErrorState, PlayerState or
 * RepeatMode constant into a small case number for switch statements. Each table is sized from its
 * enum's values() and filled once in the static initializer, and any ordinal not assigned there
 * stays 0.
 */
package com.mivorio.dev315366.app339320;

/**
 * Ordinal lookup tables used by switch statements over {@link ErrorState},
 * {@link PlayerState} and {@link RepeatMode}.
 * <p/>
 * This class contains no methods
 */
final class PlayerStateSwitchMaps {
    /**
     * Sized from ErrorState.values() so that every ordinal is a valid index; ERROR_SAVING maps to
     * 1, ERROR_LOADING to 2 and ERROR_EXPANDING to 3.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app339320$ErrorState = new int[ErrorState.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app339320$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode;

    static {
        // Each assignment has its own try so that a constant absent from the enum at run time,
        // which throws NoSuchFieldError, leaves only its own slot at 0 while the other entries are
        // still filled.
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$ErrorState[ErrorState.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$ErrorState[ErrorState.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$ErrorState[ErrorState.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // This table is created inside the static block rather than at its declaration; Preparing
        // gets 1, Stopped 2, Playing 3 and Paused 4.
        $SwitchMap$com$mivorio$dev315366$app339320$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // Same pattern for RepeatMode: OFF is 1, ONE_TRACK 2 and ALL_TRACKS 3.
        $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }

} // PlayerStateSwitchMaps
