/* Stand-in for the OkGo HTTP library on OkHttp (see README). */
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    public long totalSize;
}
