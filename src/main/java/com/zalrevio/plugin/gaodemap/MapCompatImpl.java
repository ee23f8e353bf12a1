/*
 * Answers MapCompat's absolute-path query by passing the path straight to
 * FileManager.getAbsolutePath.
 */
package com.zalrevio.plugin.gaodemap;

import com.zalrevio.core.utils.FileManager;
import com.zalrevio.libgaodemaptcrender.MapCompat;

public class MapCompatImpl implements MapCompat {
    @Override
    public String getAbsolutePath(String path) {
        return FileManager.getAbsolutePath(path);
    }
}
