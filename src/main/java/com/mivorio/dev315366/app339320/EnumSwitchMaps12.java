/*
 * Holds int tables indexed by enum ordinal, so code that switches on CacheError, PlayerState or
 * RepeatMode can look up a case number. The listed constants get 1, 2, 3 and 4 in the order shown,
 * and any other slot stays 0. Every assignment catches NoSuchFieldError, so a constant missing
 * from its enum leaves its slot at 0 instead of breaking class initialization.
 */
package com.mivorio.dev315366.app339320;

// Switch tables for the cache error, player state and repeat mode enums
final class EnumSwitchMaps12 {
  static final int[] $SwitchMap$com$mivorio$dev315366$app339320$CacheError = new int[CacheError.values().length];
  static final int[] $SwitchMap$com$mivorio$dev315366$app339320$PlayerState;
  static final int[] $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode;

  static {
    try {
      // The ordinal is the index. For example, if ERROR_SAVING has ordinal 2, entry 2 becomes 1.
      $SwitchMap$com$mivorio$dev315366$app339320$CacheError[CacheError.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$mivorio$dev315366$app339320$CacheError[CacheError.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$mivorio$dev315366$app339320$CacheError[CacheError.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    // The size is taken from values().length, so constants added later fit without an index error
    // and map to 0.
    $SwitchMap$com$mivorio$dev315366$app339320$PlayerState = new int[PlayerState.values().length];
    try {
      $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }
    // The RepeatMode cases are OFF, ONE_TRACK and ALL_TRACKS, giving 1, 2 and 3.
    $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode = new int[RepeatMode.values().length];
    try {
      $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
  }
}
