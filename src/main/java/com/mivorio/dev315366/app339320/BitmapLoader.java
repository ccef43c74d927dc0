package com.mivorio.dev315366.app339320;

/**
 * The name most sections use for {@link ImageHelper}, which loads a section's background image.
 */
public final class BitmapLoader extends ImageHelper {

    /**
     * With the only constructor private, no BitmapLoader instance can be created outside this
     * class.
     */
    private BitmapLoader() {
    }
}
