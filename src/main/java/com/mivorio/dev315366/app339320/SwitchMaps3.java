/*
 * Maps each constant of ErrorType, PlayerState and RepeatMode, by ordinal, to a fixed case number
 * counted from 1, so a switch can look up the number for a constant. Any slot that is never filled
 * stays 0, which matches no case.
 */
package com.mivorio.dev315366.app339320;

// Ordinal lookup tables for switches over the enums below.
final class SwitchMaps3 {
    /**
     * Each table is sized by values().length, so every ordinal has a slot. For example, the slot
     * at ERROR_LOADING's ordinal holds 2.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app339320$ErrorType = new int[ErrorType.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app339320$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode;

    static {
        try {
            // Each store sits in its own try, so a constant missing at run time throws
            // NoSuchFieldError and leaves only its own slot at 0, while the other slots still
            // fill.
            $SwitchMap$com$mivorio$dev315366$app339320$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // The other two tables are created inside the static block, so all three are filled before
        // the class is first used.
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
