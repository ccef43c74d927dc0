/*
 * Holds a second, identical set of ordinal-to-case tables for PlaylistStatus errors, PlayerState
 * and RepeatMode, with numbers starting at 1 in declaration order of the assignments. A switch
 * reads table[value.ordinal()] and gets a stable case number; for example, ALL_TRACKS yields 3.
 * Unassigned slots are 0 and match no case.
 */
package com.mivorio.dev315366.app339320;

/**
 * Ordinal lookup tables for switches over playlist status, player state and repeat mode.
 */
final class PlaybackStateSwitchMapAlt {
	/**
	 * One slot per ordinal; statuses other than the three errors keep 0.
	 */
	static final int[] $SwitchMap$com$mivorio$dev315366$app339320$PlaylistStatus = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev315366$app339320$PlayerState;
	static final int[] $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode;

	static {
		// Every assignment is wrapped separately, so a constant absent at run time leaves just
		// that slot at 0 instead of aborting the whole class initialisation.
		try {
			$SwitchMap$com$mivorio$dev315366$app339320$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev315366$app339320$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev315366$app339320$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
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
