/*
 * Stand-in for the AMap search SDK (its servers cannot be reached here): only the members this
 * app calls, answering from the small data file amap-data.json beside this package.
 */
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    public static final int CODE_AMAP_CLIENT_ERRORCODE_MISSSING = 1801;

    public AMapException(String message) {
        super(message);
    }
}
