/*
 * Fills three int tables, indexed by the ordinals of ErrorType, PlayerState and RepeatMode, with
 * case numbers counting from 1 in the order listed. Code can then map a constant to a fixed
 * number. Slots for constants not named here stay 0.
 */
package com.mivorio.dev315366.app339320;

/**
 *
 * Support class for switch-on-enum
 *
 */
final class EnumSwitchMap56935
{
    /**
     * Example: the slot at ERROR_EXPANDING's ordinal receives 3, wherever that constant sits in
     * the enum.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app339320$ErrorType = new int[ErrorType.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app339320$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode;

    static
    {
        // A separate try per entry means a constant absent from the enum at run time only leaves
        // its own slot at 0 instead of making the whole class fail to initialise.
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339320$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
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
        // Sized from RepeatMode.values(), so every ordinal of that enum has a slot.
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
}
