/*
 * Holds three lookup tables that turn an enum constant's ordinal into a small case number, one
 * table each for ErrorStatus, PlayerState and RepeatMode. Each array has one slot per constant of
 * its enum and is filled once when the class is first initialized. Callers index a table by
 * ordinal and branch on the number found there.
 */
package com.mivorio.dev315366.app339320;

final class RadioSwitchMaps
{
	/**
	 * Slots not set below stay 0, so any constant without a case maps to 0.
	 */
	static final int[] $SwitchMap$com$mivorio$dev315366$app339320$ErrorStatus = new int[ErrorStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev315366$app339320$PlayerState;
	static final int[] $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode;

	static
	{
		// Each entry is set in its own try. A constant missing from the enum at run time raises
		// NoSuchFieldError, which leaves only that slot at 0 while the others still fill.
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
		// PlayerState is numbered 1 to 4 in the order Preparing, Stopped, Playing, Paused. For
		// example, the slot at Playing.ordinal() holds 3.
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
