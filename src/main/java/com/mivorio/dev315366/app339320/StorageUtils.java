package com.mivorio.dev315366.app339320;

/**
 * The external storage checks of FileUtils, under the names some callers use.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * Both methods pass straight through, so their results always match FileUtils.
     */
    public static boolean isExternalStorageAvailable() {
        return FileUtils.isExternalStorageAvailable();
    }

    public static boolean isExternalStorageMounted() {
        return FileUtils.isExternalStorageMounted();
    }
}
