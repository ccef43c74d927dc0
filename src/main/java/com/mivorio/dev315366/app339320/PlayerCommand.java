package com.mivorio.dev315366.app339320;

/**
 * A command that the player may or may not accept for the source it has open (a live stream
 * cannot seek).
 */
public enum PlayerCommand {
	/**
	 * The one command the player can accept or refuse.
	 */
	SEEK_TO
}
