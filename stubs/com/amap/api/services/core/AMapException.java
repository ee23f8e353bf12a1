/* Stand-in for the AMap search SDK over amap-data.json (see README). */
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    public static final int CODE_AMAP_CLIENT_ERRORCODE_MISSSING = 1801;

    public AMapException(String message) { super(message); }
}
