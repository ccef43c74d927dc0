package com.mivorio.dev315366.app339320;

/**
 * The external storage checks of FileUtils, under the names some callers use.
 */
public final class StorageState {

    private StorageState() {
    }

    public static boolean isReadable() {
        return FileUtils.isExternalStorageAvailable();
    }

    /**
     * Writable uses the mounted check of FileUtils. Readable uses its available check.
     */
    public static boolean isWritable() {
        return FileUtils.isExternalStorageMounted();
    }
}
