/*
 * Holds three static lookup tables, for ErrorType, PlayerState and RepeatMode. Each is indexed by
 * a constant's ordinal and gives a case number starting at 1 for switch statements to branch on.
 * Arrays are sized from values(), so every ordinal has a slot, and slots not assigned stay 0. The
 * static block fills all three once, when the class is first used.
 */
package com.mivorio.dev315366.app339320;

final class StateSwitchMap
{

    StateSwitchMap()
    {
    }

    /**
     * ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING map to 1, 2 and 3; any other ErrorType
     * constant reads 0.
     */
    static final int $SwitchMap$com$mivorio$dev315366$app339320$ErrorType[] = new int[ErrorType.values().length];
    static final int $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[];
    static final int $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[];

    static 
    {
        // Each store has its own try, so a constant missing at run time raises NoSuchFieldError
        // for that entry only. The error is caught, that slot stays 0, and the remaining entries
        // are still filled.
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
        // PlayerState maps Preparing 1, Stopped 2, Playing 3, Paused 4. For example, if Paused had
        // ordinal 2, index 2 would hold 4.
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
        // RepeatMode maps OFF 1, ONE_TRACK 2, ALL_TRACKS 3, in the same guarded way.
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
