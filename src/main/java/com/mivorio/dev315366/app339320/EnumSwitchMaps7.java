/*
 * Holds three tables that turn the ordinals of PlaylistError, PlayerState and RepeatMode into case
 * numbers from 1 upward for switch statements. Each table is sized to its enum's constant count
 * and filled once in the static initializer; slots left unfilled stay 0.
 */
package com.mivorio.dev315366.app339320;

final class EnumSwitchMaps7 {

	/**
	 * Indexed by ordinal(); for example ERROR_LOADING's slot holds 2.
	 */
	static final int[] $SwitchMap$com$mivorio$dev315366$app339320$PlaylistError = new int[PlaylistError.values().length];
	static final int[] $SwitchMap$com$mivorio$dev315366$app339320$PlayerState;
	static final int[] $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode;


	static {
		// Each store is guarded on its own, so a constant missing at run time leaves its slot 0,
		// which matches no case, while the other stores still run.
		try {
			$SwitchMap$com$mivorio$dev315366$app339320$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
			;
		}

		try {
			$SwitchMap$com$mivorio$dev315366$app339320$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
			;
		}

		try {
			$SwitchMap$com$mivorio$dev315366$app339320$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
			;
		}

		// Created in the static block rather than at declaration, so it must be assigned before
		// its first entry is written.
		$SwitchMap$com$mivorio$dev315366$app339320$PlayerState = new int[PlayerState.values().length];

		try {
			$SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
			;
		}

		try {
			$SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
			;
		}

		try {
			$SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
			;
		}

		try {
			$SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
			;
		}

		$SwitchMap$com$mivorio$dev315366$app339320$RepeatMode = new int[RepeatMode.values().length];

		try {
			$SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
			;
		}

		try {
			$SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
			;
		}

		try {
			$SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
			;
		}

	}
}
