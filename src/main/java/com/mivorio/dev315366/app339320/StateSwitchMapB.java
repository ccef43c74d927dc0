/*
 * Keeps three static int arrays that turn ErrorType, PlayerState and RepeatMode ordinals into case
 * numbers 1, 2, 3 and so on for switch dispatch. Each array has one slot per constant from
 * values(), and a slot left unassigned reads 0. The static initializer runs once, at first use of
 * the class, and fills the three arrays in turn.
 */
package com.mivorio.dev315366.app339320;

final class StateSwitchMapB
{

    StateSwitchMapB()
    {
    }

    /**
     * ErrorType table: ERROR_SAVING gives 1, ERROR_LOADING 2, ERROR_EXPANDING 3. Other constants
     * fall to 0.
     */
    static final int $SwitchMap$com$mivorio$dev315366$app339320$ErrorType[] = new int[ErrorType.values().length];
    static final int $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[];
    static final int $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[];

    static 
    {
        // A NoSuchFieldError from one missing constant is swallowed by its own catch. Only that
        // entry is skipped and left at 0, and class initialization goes on.
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror1)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror2)
        {
        }
        // PlayerState table: Preparing 1, Stopped 2, Playing 3, Paused 4. A lookup uses the
        // constant's ordinal as the index, so the order of the enum does not change the case
        // numbers.
        $SwitchMap$com$mivorio$dev315366$app339320$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror3)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror4)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror5)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror6)
        {
        }
        // RepeatMode table: OFF 1, ONE_TRACK 2, ALL_TRACKS 3. Each store is guarded on its own as
        // above.
        $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror7)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror8)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror9)
        {
        }
    }
}
