package com.mivorio.dev315366.app339320;

/**
 * The player's state, as the audio service reports it.
 */
public enum PlayerState {
    /**
     * A Playlist starts in this state and falls back to it when it is given null.
     */
    Stopped,
    Preparing,
    Playing,
    Paused
}
