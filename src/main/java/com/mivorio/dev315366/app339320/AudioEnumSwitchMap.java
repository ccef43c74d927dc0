/*
 * Holds lookup tables that turn each StorageError, PlayerState and RepeatMode constant's ordinal
 * into a fixed case number starting at 1, so a switch over these enums can branch on numbers that
 * stay the same even if the constants are reordered. Each table is sized from values(), so every
 * ordinal has a slot, and any slot left unassigned stays 0, which matches no case.
 */
package com.mivorio.dev315366.app339320;

final class AudioEnumSwitchMap {

	static final int[] $SwitchMap$com$mivorio$dev315366$app339320$StorageError = new int[StorageError.values().length];
	static final int[] $SwitchMap$com$mivorio$dev315366$app339320$PlayerState;
	static final int[] $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode;

	static {
		// Each assignment has its own try so that a constant missing at run time throws
		// NoSuchFieldError, which is caught, leaving only that slot at 0 while the others still
		// fill in.
		try { $SwitchMap$com$mivorio$dev315366$app339320$StorageError[StorageError.ERROR_SAVING.ordinal()] = 1; } catch (NoSuchFieldError e) {}
		try { $SwitchMap$com$mivorio$dev315366$app339320$StorageError[StorageError.ERROR_LOADING.ordinal()] = 2; } catch (NoSuchFieldError e) {}
		try { $SwitchMap$com$mivorio$dev315366$app339320$StorageError[StorageError.ERROR_EXPANDING.ordinal()] = 3; } catch (NoSuchFieldError e) {}

		$SwitchMap$com$mivorio$dev315366$app339320$PlayerState = new int[PlayerState.values().length];
		try { $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Preparing.ordinal()] = 1; } catch (NoSuchFieldError e) {}
		try { $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Stopped.ordinal()] = 2; } catch (NoSuchFieldError e) {}
		try { $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Playing.ordinal()] = 3; } catch (NoSuchFieldError e) {}
		try { $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Paused.ordinal()] = 4; } catch (NoSuchFieldError e) {}

		$SwitchMap$com$mivorio$dev315366$app339320$RepeatMode = new int[RepeatMode.values().length];
		try { $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.OFF.ordinal()] = 1; } catch (NoSuchFieldError e) {}
		try { $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2; } catch (NoSuchFieldError e) {}
		try { $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3; } catch (NoSuchFieldError e) {}
	}
}
