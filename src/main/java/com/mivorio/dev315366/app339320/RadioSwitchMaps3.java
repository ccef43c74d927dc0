/*
 * Builds three lookup tables that turn the ordinal of an OperationStatus, PlayerState or
 * RepeatMode constant into a case number starting at 1. Each array is sized to its enum, and any
 * constant not listed keeps 0.
 */
package com.mivorio.dev315366.app339320;

final class RadioSwitchMaps3 {
    /**
     * For example, OperationStatus.ERROR_LOADING maps to 2, PlayerState.Paused to 4 and
     * RepeatMode.ALL_TRACKS to 3.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app339320$OperationStatus = new int[OperationStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app339320$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode;

    static {
        // Each entry has its own try. A constant missing at run time then raises NoSuchFieldError
        // only for that entry, which stays 0, while the other entries are still filled.
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$OperationStatus[OperationStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev315366$app339320$OperationStatus[OperationStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev315366$app339320$OperationStatus[OperationStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) {
        }

        $SwitchMap$com$mivorio$dev315366$app339320$PlayerState = new int[PlayerState.values().length];

        try {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError e) {
        }

        $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode = new int[RepeatMode.values().length];

        try {
            $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) {
        }
    }
}
