package com.mivorio.dev315366.app339320;

/**
 * The name some sections use for {@link LifecycleTracker}: every member is its.
 */
public final class LifecycleHelper extends LifecycleTracker {

    /**
     * Private constructor: only the static members inherited from LifecycleTracker are used.
     */
    private LifecycleHelper() {
    }
}
