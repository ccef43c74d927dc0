package com.mivorio.dev315366.app339320;

/**
 * The state of a playlist file or expansion task; a task becomes CANCELLED from another thread.
 */
public enum TaskState {
    /**
     * Declaration order fixes each constant's ordinal, with PENDING being 0.
     */
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}
