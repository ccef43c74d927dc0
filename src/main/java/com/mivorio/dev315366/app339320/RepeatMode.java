package com.mivorio.dev315366.app339320;

/**
 * What the playlist does at the end of an item or of the list.
 */
public enum RepeatMode {
    /**
     * RadioSwitchMaps3 looks these up by name, so reordering keeps its switches correct.
     */
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
