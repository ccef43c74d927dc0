package com.mivorio.dev315366.app339320;

/**
 * Why the playlist moves to another item: the user asked (MANUAL), or the last item ended (AUTOMATIC).
 */
public enum AdvanceReason {
    /**
     * These are the only two reasons, so a switch over them covers every case.
     */
    MANUAL,
    AUTOMATIC
}
