/*
 * Each table is indexed by a constant's ordinal() and sized from values().length, so lookups
 * follow the enum order present at run time. A slot holds 1, 2, 3 or 4 for a listed constant and
 * the int default 0 for any other.
 */
package com.mivorio.dev315366.app339320;

// Maps enum constants to the case indexes of switch statements.
final class EnumSwitchMaps2 {
   /**
    * ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING get 1, 2 and 3. A constant added later keeps
    * 0, which matches none of these numbers.
    */
   static final int[] $SwitchMap$com$mivorio$dev315366$app339320$ErrorType = new int[ErrorType.values().length];
   /**
    * Filled in the static block after the ErrorType table. For example, if Paused had ordinal 3,
    * index 3 would hold 4.
    */
   static final int[] $SwitchMap$com$mivorio$dev315366$app339320$PlayerState;
   static final int[] $SwitchMap$com$mivorio$dev315366$app339320$RepeatMode;

   static {
      // Each entry has its own try block, so a constant missing from the enum at run time raises
      // NoSuchFieldError only for its own slot. The error is swallowed, that slot stays 0, and the
      // remaining entries are still filled.
      try {
         $SwitchMap$com$mivorio$dev315366$app339320$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$mivorio$dev315366$app339320$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$mivorio$dev315366$app339320$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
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
      // RepeatMode gets OFF 1, ONE_TRACK 2 and ALL_TRACKS 3 under the same missing-constant rule.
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
