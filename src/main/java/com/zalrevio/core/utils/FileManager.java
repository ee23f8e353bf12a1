/*
 * Static file helpers: resolving paths against the app's files folder, a temp folder under the
 * cache, and recursive copies and zip extraction that all stream through write. The copy and unzip
 * methods report success as a boolean and log any IOException through Timber instead of throwing.
 * They stop at the first failed file and leave earlier files in place.
 */
package com.zalrevio.core.utils;

import android.content.Context;

import com.zalrevio.core.APPContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import timber.log.Timber;

public final class FileManager {
    private static final String FILE_SCHEME = "file://";

    private FileManager() {
    }

    /**
     * A path from JS: a file:// URL or an absolute path as it is, a relative one under the app's
     * files folder.
     */
    public static String getAbsolutePath(String path) {
        if (path.startsWith(FILE_SCHEME)) {
            path = path.substring(FILE_SCHEME.length());
        }
        File file = new File(path);
        if (!file.isAbsolute()) {
            // Needs APPContext.onCreate to have run, since this reads the stored Application.
            file = new File(APPContext.get().getFilesDir(), path);
        }
        return file.getAbsolutePath();
    }

    public static File getTempDir(Context context) {
        File dir = new File(context.getCacheDir(), "temp");
        // The mkdirs result is ignored, since the folder may already exist.
        dir.mkdirs();
        return dir;
    }

    /**
     * Copies a file, or a folder with all it holds; a missing source copies nothing.
     */
    public static boolean copy(File source, File target) {
        if (source.isDirectory()) {
            target.mkdirs();
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!copy(child, new File(target, child.getName()))) {
                        return false;
                    }
                }
            }
            return true;
        }
        if (!source.exists()) {
            // Checked only after the folder case, so a missing source returns true with nothing
            // written.
            return true;
        }
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            write(in, out);
            return true;
        } catch (IOException e) {
            Timber.e(e);
            return false;
        }
    }

    /**
     * Copies a file or folder of the app's assets, with all it holds.
     */
    public static boolean copyAssets(Context context, String path, File target) {
        try {
            String[] children = context.getAssets().list(path);
            for (String child : children) {
                if (!copyAssets(context, path + "/" + child, new File(target, child))) {
                    return false;
                }
            }
            // AssetManager.list gives no children for a file, so a leaf is opened and copied here;
            // an empty asset folder also takes this branch.
            if (children.length == 0) {
                target.getParentFile().mkdirs();
                try (InputStream in = context.getAssets().open(path); OutputStream out = new FileOutputStream(target)) {
                    write(in, out);
                }
            }
            return true;
        } catch (IOException e) {
            Timber.e(e);
            return false;
        }
    }

    /**
     * Unpacks a zip into a folder, over what is there.
     */
    public static boolean unZip(File zip, File targetDir) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            boolean any = false;
            // Entry names are joined to targetDir as they stand, and existing files are
            // overwritten.
            while ((entry = in.getNextEntry()) != null) {
                any = true;
                File file = new File(targetDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // Reads from the zip stream stop at the end of the current entry, so write
                    // copies just that entry.
                    write(in, out);
                }
            }
            // A zip with no entries counts as a failure.
            return any;
        } catch (IOException e) {
            Timber.e(e);
            return false;
        }
    }

    private static void write(InputStream in, OutputStream out) throws IOException {
        // Copies until read returns -1, in chunks of up to 8192 bytes; neither stream is closed
        // here, because callers own them.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
