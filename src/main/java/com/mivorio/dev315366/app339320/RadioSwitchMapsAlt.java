/*
 * Builds three ordinal-indexed tables that give a case number to each ErrorStatus, PlayerState and
 * RepeatMode constant. They are filled once during static initialization. Each array has one slot
 * per enum constant, and code that switches on these enums reads the slot for a constant's ordinal
 * and branches on the stored number.
 */
package com.mivorio.dev315366.app339320;

final class RadioSwitchMapsAlt
{
	/**
	 * Unassigned slots keep the default 0, which matches no case.
	 */
	static final int[] $SwitchMap$com$mivorio$dev315366$app339320$ErrorStatus = new int[ErrorStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev315366$app339320$PlayerState;
	static final int[] $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode;

	static
	{
		// A NoSuchFieldError from a constant absent at run time is swallowed per entry. That slot
		// stays 0 and the later assignments still run.
		try
		{
			$SwitchMap$com$mivorio$dev315366$app339320$ErrorStatus[ErrorStatus.ERROR_SAVING
				.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$com$mivorio$dev315366$app339320$ErrorStatus[ErrorStatus.ERROR_LOADING
				.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$com$mivorio$dev315366$app339320$ErrorStatus[ErrorStatus.ERROR_EXPANDING
				.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex)
		{
		}
		$SwitchMap$com$mivorio$dev315366$app339320$PlayerState = new int[PlayerState.values().length];
		try
		{
			$SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Preparing
				.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Stopped
				.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Playing
				.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Paused
				.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex)
		{
		}
		// RepeatMode gets OFF 1, ONE_TRACK 2 and ALL_TRACKS 3. For example, the slot at
		// ONE_TRACK.ordinal() holds 2.
		$SwitchMap$com$mivorio$dev315366$app339320$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			$SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.OFF
				.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.ONE_TRACK
				.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.ALL_TRACKS
				.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex)
		{
		}
	}
}
