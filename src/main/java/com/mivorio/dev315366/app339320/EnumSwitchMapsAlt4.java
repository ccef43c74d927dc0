/*
 * Maps CacheError, PlayerState and RepeatMode ordinals to fixed case numbers for switch lookups,
 * using the same numbering as EnumSwitchMaps12. Each array has one slot per enum constant; listed
 * constants get 1 to 4 in order and the rest stay 0. A NoSuchFieldError for a missing constant is
 * caught, so its slot keeps 0 and the class still initializes.
 */
package com.mivorio.dev315366.app339320;

// Switch tables for the cache error, player state and repeat mode enums
final class EnumSwitchMapsAlt4 {
  static final int[] $SwitchMap$com$mivorio$dev315366$app339320$CacheError = new int[CacheError.values().length];
  static final int[] $SwitchMap$com$mivorio$dev315366$app339320$PlayerState;
  static final int[] $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode;

  static {
    try {
      // Entry at ERROR_SAVING's ordinal is set to 1; ERROR_LOADING and ERROR_EXPANDING follow with
      // 2 and 3.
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
    // PlayerState numbering: Preparing 1, Stopped 2, Playing 3, Paused 4.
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
    // Sized by values().length, so an ordinal of any current RepeatMode constant is a valid index.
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
