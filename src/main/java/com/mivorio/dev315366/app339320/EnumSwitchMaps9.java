/*
 * Builds three lookup tables, one per enum, that turn a constant's ordinal into a fixed case
 * number counting from 1 in the listed order. A switch can then depend on these numbers rather
 * than on the order in which the constants are declared.
 */
package com.mivorio.dev315366.app339320;

final class EnumSwitchMaps9
{
	/**
	 * Each array has its enum's values().length slots, and any constant not assigned below keeps
	 * 0.
	 */
	static final int $SwitchMap$com$mivorio$dev315366$app339320$PlaylistStatus[];
	static final int $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[];
	static final int $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[];

	static
	{
		$SwitchMap$com$mivorio$dev315366$app339320$PlaylistStatus = new int[PlaylistStatus.values().length];
		try
		{
			// Each assignment has its own try, so a NoSuchFieldError for one missing constant
			// leaves only that slot at 0. For example, with ERROR_LOADING absent, ERROR_SAVING
			// still maps to 1 and ERROR_EXPANDING to 3.
			$SwitchMap$com$mivorio$dev315366$app339320$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError nosuchfielderror) { }
		try
		{
			$SwitchMap$com$mivorio$dev315366$app339320$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError nosuchfielderror) { }
		try
		{
			$SwitchMap$com$mivorio$dev315366$app339320$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError nosuchfielderror) { }
		$SwitchMap$com$mivorio$dev315366$app339320$PlayerState = new int[PlayerState.values().length];
		try
		{
			// PlayerState maps Preparing to 1, Stopped to 2, Playing to 3 and Paused to 4.
			$SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError nosuchfielderror) { }
		try
		{
			$SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError nosuchfielderror) { }
		try
		{
			$SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError nosuchfielderror) { }
		try
		{
			$SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError nosuchfielderror) { }
		$SwitchMap$com$mivorio$dev315366$app339320$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			// RepeatMode maps OFF, ONE_TRACK and ALL_TRACKS to 1, 2 and 3.
			$SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError nosuchfielderror) { }
		try
		{
			$SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError nosuchfielderror) { }
		try
		{
			$SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError nosuchfielderror) { }
	}
}
