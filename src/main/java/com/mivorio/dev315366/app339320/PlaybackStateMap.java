/*
 * Static table indexed by PlayerState ordinal: Preparing, Stopped, Playing and Paused map to 1 to
 * 4, and any other constant stays 0. Each entry is set in its own try, so a constant missing at
 * run time raises NoSuchFieldError, which is ignored while the remaining entries are still set.
 */
package com.mivorio.dev315366.app339320;

// Maps PlayerState ordinals to switch case labels
final class PlaybackStateMap {
    static final int[] $SwitchMap$com$mivorio$dev315366$app339320$PlayerState = new int[PlayerState.values().length];

    static {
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
    }
}
