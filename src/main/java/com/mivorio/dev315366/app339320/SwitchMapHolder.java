/*
 * Holds three static lookup tables that map each ErrorState, PlayerState or RepeatMode ordinal to
 * a case number used by switch statements over those enums. The tables are sized from the enums'
 * values() and filled a single time in the static initializer; slots never assigned keep the value
 * 0.
 */
package com.mivorio.dev315366.app339320;

/**
 * Ordinal lookup tables used by switch statements over {@link ErrorState},
 * {@link PlayerState} and {@link RepeatMode}.
 * <p/>
 * This class contains no methods of its own, it is used as a holder for the static
 * data used in switch statements with these enumerations.
 */
final class SwitchMapHolder {
    /**
     * One slot per ErrorState constant; ERROR_SAVING is given 1, ERROR_LOADING 2 and
     * ERROR_EXPANDING 3.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app339320$ErrorState = new int[ErrorState.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app339320$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode;

    static {
        // Wrapping each store in its own try means that an enum constant missing at run time,
        // whose lookup throws NoSuchFieldError, only leaves that slot at 0 and does not stop the
        // remaining assignments.
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$ErrorState[ErrorState.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$ErrorState[ErrorState.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$ErrorState[ErrorState.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Allocated here in the static block instead of at the field; Preparing maps to 1, Stopped
        // to 2, Playing to 3 and Paused to 4.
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
        // The RepeatMode table follows the same scheme: OFF is 1, ONE_TRACK 2, ALL_TRACKS 3.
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

} // SwitchMapHolder
