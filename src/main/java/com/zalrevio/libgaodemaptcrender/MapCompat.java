package com.zalrevio.libgaodemaptcrender;

/**
 * What the map library needs from the app it is built into.
 */
public interface MapCompat {
    /**
     * The file an icon path from JS names.
     */
    String getAbsolutePath(String path);
}
