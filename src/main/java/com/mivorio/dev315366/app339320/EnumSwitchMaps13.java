/*
 * Holds three lookup tables, for ErrorType, PlayerState and RepeatMode, that turn an enum
 * constant's ordinal into a small case number. Each array is sized to its enum's values() length
 * and filled once, in the static initializer, when the class first loads.
 */
package com.mivorio.dev315366.app339320;

final class EnumSwitchMaps13
{
	static final int[] $SwitchMap$com$mivorio$dev315366$app339320$ErrorType = new int[ErrorType.values().length];
	static final int[] $SwitchMap$com$mivorio$dev315366$app339320$PlayerState;
	static final int[] $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode;
	
	static 
	{
		// Each assignment has its own try block. If a constant is missing at run time, the
		// NoSuchFieldError is swallowed and that slot stays 0, which matches no case number, while
		// the other slots still fill.
		try
		{
			$SwitchMap$com$mivorio$dev315366$app339320$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
		}
		catch (final NoSuchFieldError e)
		{
		}

		try
		{
			$SwitchMap$com$mivorio$dev315366$app339320$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
		}
		catch (final NoSuchFieldError e)
		{
		}

		try
		{
			$SwitchMap$com$mivorio$dev315366$app339320$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (final NoSuchFieldError e)
		{
		}

		// Numbers run from 1 to 4 in the order listed, so Playing maps to 3 whatever its ordinal
		// is.
		$SwitchMap$com$mivorio$dev315366$app339320$PlayerState = new int[PlayerState.values().length];

		try
		{
			$SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		}
		catch (final NoSuchFieldError e)
		{
		}

		try
		{
			$SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		}
		catch (final NoSuchFieldError e)
		{
		}

		try
		{
			$SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Playing.ordinal()] = 3;
		}
		catch (final NoSuchFieldError e)
		{
		}

		try
		{
			$SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Paused.ordinal()] = 4;
		}
		catch (final NoSuchFieldError e)
		{
		}

		$SwitchMap$com$mivorio$dev315366$app339320$RepeatMode = new int[RepeatMode.values().length];

		try
		{
			$SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (final NoSuchFieldError e)
		{
		}

		try
		{
			$SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (final NoSuchFieldError e)
		{
		}

		try
		{
			$SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (final NoSuchFieldError e)
		{
		}
	}
}
