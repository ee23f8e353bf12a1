/* Stand-in for the OkGo HTTP library on OkHttp (see README). */
package com.lzy.okgo.utils;

import java.io.Closeable;
import java.io.File;

public final class IOUtils {
    private IOUtils() {
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean delFileOrFolder(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delFileOrFolder(child);
            }
        }
        return file.delete();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
