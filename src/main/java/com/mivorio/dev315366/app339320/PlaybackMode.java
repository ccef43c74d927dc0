package com.mivorio.dev315366.app339320;

/**
 * Another name for RepeatMode, under which a switch-map class reads its constants.
 */
final class PlaybackMode {
    static final RepeatMode OFF = RepeatMode.OFF;
    static final RepeatMode ONE_TRACK = RepeatMode.ONE_TRACK;
    static final RepeatMode ALL_TRACKS = RepeatMode.ALL_TRACKS;

    private PlaybackMode() {
    }

    /**
     * The same constants in the same order, so ordinals match those of RepeatMode.
     */
    static RepeatMode[] values() {
        return RepeatMode.values();
    }
}
