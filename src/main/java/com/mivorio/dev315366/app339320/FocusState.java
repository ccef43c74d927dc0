package com.mivorio.dev315366.app339320;

/**
 * How much of the audio focus the service holds: none, none but it may play quietly (duck), or all.
 */
public enum FocusState {
	/**
	 * Focus is lost and playback may not go on, even quietly.
	 */
	NoFocusNoDuck,
	NoFocusCanDuck,
	Focused
}
