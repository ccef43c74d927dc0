package com.mivorio.dev315366.app339320;

/**
 * The name most sections use for {@link ProgressTimer}.
 */
final class ProgressTicker2 extends ProgressTimer {

    /**
     * Adds nothing; the task runs every half second exactly as in ProgressTimer.
     */
    ProgressTicker2(Runnable task) {
        super(task);
    }
}
