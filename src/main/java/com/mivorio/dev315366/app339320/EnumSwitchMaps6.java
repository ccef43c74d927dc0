/*
 * Holds three int tables, one each for PlaylistResult, PlayerState and PlaylistState, indexed by a
 * constant's ordinal. Each slot holds a small case number, so a switch over these enums can branch
 * on fixed numbers. The static initializer sizes each table from values().length and fills the
 * listed constants. Any ordinal not listed keeps 0.
 */
package com.mivorio.dev315366.app339320;

final class EnumSwitchMaps6
{

    /**
     * Example: ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING read 1, 2 and 3 at their own
     * ordinals, whatever those ordinals are.
     */
    static final int $SwitchMap$com$mivorio$dev315366$app339320$PlaylistResult[];
    static final int $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[];
    static final int $SwitchMap$com$mivorio$dev315366$app339320$PlaylistState[];

    static 
    {
        $SwitchMap$com$mivorio$dev315366$app339320$PlaylistResult = new int[PlaylistResult.values().length];
        // Each store sits in its own try, so a NoSuchFieldError for one constant leaves only that
        // slot at 0 and the remaining entries are still filled.
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$PlaylistResult[PlaylistResult.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror9) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$PlaylistResult[PlaylistResult.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror8) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$PlaylistResult[PlaylistResult.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror7) { }
        // PlayerState numbers: Preparing 1, Stopped 2, Playing 3, Paused 4.
        $SwitchMap$com$mivorio$dev315366$app339320$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror6) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror5) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror4) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror3) { }
        // PlaylistState numbers: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
        $SwitchMap$com$mivorio$dev315366$app339320$PlaylistState = new int[PlaylistState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$PlaylistState[PlaylistState.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror2) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$PlaylistState[PlaylistState.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror1) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339320$PlaylistState[PlaylistState.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
    }
}
