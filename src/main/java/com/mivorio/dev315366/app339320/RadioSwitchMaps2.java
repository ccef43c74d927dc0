/*
 * Holds three lookup tables that turn an enum constant's ordinal into a fixed case number counting
 * from 1, one each for FileOperationStatus, PlayerState and RepeatMode. Each table is as long as
 * its enum's values array, and slots of constants not listed stay 0. Because indexes come from
 * ordinal() at class load, reordering an enum's constants keeps each constant's number.
 */
package com.mivorio.dev315366.app339320;

final class RadioSwitchMaps2 {
    static final int[] $SwitchMap$com$mivorio$dev315366$app339320$FileOperationStatus = new int[FileOperationStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app339320$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode;

    static {
        try {
            // Each entry has its own try, so a constant absent at run time throws
            // NoSuchFieldError, which is caught, leaving only that slot at 0.
            $SwitchMap$com$mivorio$dev315366$app339320$FileOperationStatus[FileOperationStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$FileOperationStatus[FileOperationStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$FileOperationStatus[FileOperationStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Example: if Paused had ordinal 3, index 3 of this table would hold 4.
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
        // ALL_TRACKS maps to 3, the last number used in this table.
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

    RadioSwitchMaps2() {
    }
}
