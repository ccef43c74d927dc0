/*
 * Holds three lookup tables indexed by the ordinals of PlaylistStatus, PlayerState and RepeatMode.
 * Each table maps the listed constants to case numbers 1, 2, 3 and so on, in the order given;
 * every other ordinal keeps the default 0. Each array is sized by values().length, so any constant
 * present at run time can index it. Every store sits in its own try block, so a constant missing
 * at run time raises NoSuchFieldError, which is caught and skipped, and the rest of the table is
 * still filled.
 */
package com.mivorio.dev315366.app339320;

final class EnumSwitchMaps11 {
    /**
     * This field initializer runs before the static block, so the PlaylistStatus table exists when
     * the block writes into it.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app339320$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app339320$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode;

    static {
        try {
            // Example: ERROR_SAVING maps to 1. Any PlaylistStatus not listed here, such as a
            // non-error status, reads as 0.
            $SwitchMap$com$mivorio$dev315366$app339320$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Allocated inside the block, before its own stores. Preparing, Stopped, Playing and
        // Paused become 1 to 4.
        $SwitchMap$com$mivorio$dev315366$app339320$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        // OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
        $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
