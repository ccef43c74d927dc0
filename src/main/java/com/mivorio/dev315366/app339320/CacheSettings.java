/*
 * Static helpers for local media paths: resolving a relative entry against another path's
 * directory, testing for file: URLs and existing files, checking external storage state, and
 * reading a file into memory with an optional cap. IOException from reads is rethrown unchecked
 * through sneakyThrow.
 */
package com.mivorio.dev315366.app339320;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CacheSettings {
    private static final String FILE_URL_PREFIX = "file:";

    /**
     * A file: URL is returned as is; a relative url is joined to the directory of localvideopath,
     * e.g. "clip.mp4" with "/sdcard/v/list.m3u" gives "/sdcard/v/clip.mp4". A null url, a null
     * localvideopath or one with no separator past index 0 yields "".
     */
    public static String resolvePath(String url, String localvideopath) {
        String path = "";
        if (url != null) {
            if (isFileUrl(url)) {
                path = url;
            } else {
                String currPath = "";
                if (localvideopath != null) {
                    int i = localvideopath.lastIndexOf(File.separator);
                    if (i > 0) {
                        currPath = localvideopath.substring(0, i);
                    }
                }

                if (currPath != null && currPath.length() > 0) {
                    path = currPath + File.separator + url;
                }
            }
        }

        return path;
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isFileUrl(String path) {
        if (path != null && path.length() >= FILE_URL_PREFIX.length()) {
            String pfx = path.substring(0, FILE_URL_PREFIX.length());
            return FILE_URL_PREFIX.equalsIgnoreCase(pfx);
        } else {
            return false;
        }
    }

    /**
     * Returns null for a null name; otherwise returns the file, or its leading chunks up to
     * maxSize, as an in-memory stream.
     */
    static ByteArrayInputStream loadFileStream(String fileName, int maxSize) {
        try {
            String fullpath = fileName;
            if (fullpath == null) {
                return null;
            }
            try (FileInputStream in = new FileInputStream(fullpath)) {
                return new ByteArrayInputStream(readStream(in, maxSize));
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    private static byte[] readStream(InputStream stream, int maxSize) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];

            while (true) {
                int size = stream.read(buffer);
                if (size == -1) {
                    return output.toByteArray();
                }

                output.write(buffer, 0, size);
                // The cap is checked only after whole 8192-byte chunks, so it can be overshot:
                // maxSize 10000 returns 16384 bytes once two full chunks arrive. A maxSize of 0 or
                // less means no limit.
                if (maxSize > 0 && output.size() >= maxSize) {
                    return output.toByteArray();
                }
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public static boolean fileExists(String filename) {
        boolean result = false;
        if (filename != null && filename.length() > 0) {
            filename = filename.replaceFirst("file://", "/");
            File f = new File(filename);
            result = f.exists();
        }

        return result;
    }

    public static String ensureTrailingSeparator(String localPath) {
        String path;
        if (localPath != null) {
            int lastIndexOf = localPath.lastIndexOf(File.separatorChar);
            // An empty string passes through unchanged, since lastIndexOf gives -1 and length - 1
            // is also -1; "/data/c" becomes "/data/c/".
            if (lastIndexOf != localPath.length() - 1) {
                path = localPath + File.separator;
            } else {
                path = localPath;
            }
        } else {
            path = File.separator;
        }

        return path;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original checked exception is thrown as is; the
        // return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
