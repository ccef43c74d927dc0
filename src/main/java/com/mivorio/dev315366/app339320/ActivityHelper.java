package com.mivorio.dev315366.app339320;

/**
 * The name some sections use for {@link ActionBarHelper}: every member is its.
 */
public final class ActivityHelper extends ActionBarHelper {

    /**
     * Private because the class is only a second name and is never instantiated.
     */
    private ActivityHelper() {
    }
}
