/*
 * Holds three lookup tables for ErrorType, PlayerState and RepeatMode that turn an enum constant's
 * ordinal into a small case number, so code can switch on these values through an int index. Each
 * table is sized to its enum's value count and filled once when the class initializes. Ordinals
 * not listed keep Java's default of 0. Each assignment sits in its own try block, so a constant
 * missing from the enum at run time raises NoSuchFieldError only for that entry; the error is
 * swallowed and the rest of the table still loads.
 */
package com.mivorio.dev315366.app339320;

final class PlaybackStateSwitchMap2 {

    // Fields.............................................

    static final int[] $SwitchMap$com$mivorio$dev315366$app339320$ErrorType = new int[ErrorType.values().length];

    static final int[] $SwitchMap$com$mivorio$dev315366$app339320$PlayerState;

    static final int[] $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode;

    // Static Initialization..............................

    static {
        try {
            // Case numbers start at 1 because 0 is left for unmapped ordinals. For example,
            // ERROR_LOADING maps to 2 whatever its ordinal is.
            $SwitchMap$com$mivorio$dev315366$app339320$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror1) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror2) {
        }
        $SwitchMap$com$mivorio$dev315366$app339320$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror3) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror4) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror5) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError nosuchfielderror6) {
        }
        $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror7) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror8) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror9) {
        }
    }

}
