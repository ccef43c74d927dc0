/*
 * Builds lookup tables from enum constant ordinals to fixed case numbers starting at 1, in
 * declaration order here. For example, ERROR_LOADING maps to 2 wherever it sits in ErrorType. Each
 * table is sized by values().length, so every ordinal has a slot, and unset slots stay 0.
 */
package com.mivorio.dev315366.app339320;

final class EnumSwitchMaps3
{

    /**
     * The field initializer runs before the static block, because static initialization follows
     * textual order, so this array exists before the block fills it.
     */
    static final int $SwitchMap$com$mivorio$dev315366$app339320$ErrorType[] = new int[ErrorType.values().length];
    static final int $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[];
    static final int $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[];

    static 
    {
        try
        {
            // A constant missing at run time throws NoSuchFieldError. Catching it leaves that slot
            // 0, and the remaining entries are still filled.
            $SwitchMap$com$mivorio$dev315366$app339320$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
        $SwitchMap$com$mivorio$dev315366$app339320$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError ignored) { }
        $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
    }
}
