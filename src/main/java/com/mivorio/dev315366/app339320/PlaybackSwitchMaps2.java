/*
 * Holds three lookup tables that map an enum constant's ordinal to a fixed case number:
 * StorageError to 1–3, PlayerState to 1–4 and PlaybackMode to 1–3. Each array has one slot per
 * constant, and any slot not assigned stays 0. Branching on the case number instead of the ordinal
 * keeps the cases correct if the constants are reordered.
 */
package com.mivorio.dev315366.app339320;

final class PlaybackSwitchMaps2 {
   static final int[] $SwitchMap$com$mivorio$dev315366$app339320$StorageError = new int[StorageError.values().length];
   static final int[] $SwitchMap$com$mivorio$dev315366$app339320$PlayerState;
   static final int[] $SwitchMap$com$mivorio$dev315366$app339320$PlaybackMode;

   static {
      try {
         // Each assignment is guarded on its own. A constant missing from the enum at run time
         // throws NoSuchFieldError, which is swallowed and leaves that slot at 0 instead of
         // failing class initialization.
         $SwitchMap$com$mivorio$dev315366$app339320$StorageError[StorageError.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         $SwitchMap$com$mivorio$dev315366$app339320$StorageError[StorageError.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         $SwitchMap$com$mivorio$dev315366$app339320$StorageError[StorageError.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
      }

      // Example: if Paused had ordinal 3, slot 3 would hold 4.
      $SwitchMap$com$mivorio$dev315366$app339320$PlayerState = new int[PlayerState.values().length];

      try {
         $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         $SwitchMap$com$mivorio$dev315366$app339320$PlayerState[PlayerState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError ignored) {
      }

      $SwitchMap$com$mivorio$dev315366$app339320$PlaybackMode = new int[PlaybackMode.values().length];

      try {
         $SwitchMap$com$mivorio$dev315366$app339320$PlaybackMode[PlaybackMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         $SwitchMap$com$mivorio$dev315366$app339320$PlaybackMode[PlaybackMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         $SwitchMap$com$mivorio$dev315366$app339320$PlaybackMode[PlaybackMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
      }

   }
}
