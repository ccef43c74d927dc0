package com.mivorio.dev315366.app339320;

import android.os.Environment;

/**
 * External storage checks: available means the files can be read, mounted means they can also be
 * written.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        // Read-only media counts here, so true does not mean writes will work.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Another name for isExternalStorageAvailable.
     */
    public static boolean isStorageReadable() {
        return isExternalStorageAvailable();
    }

    /**
     * Another name for isExternalStorageMounted.
     */
    public static boolean isStorageWritable() {
        return isExternalStorageMounted();
    }
}
