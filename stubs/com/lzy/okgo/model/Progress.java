/*
 * Stand-in for the OkGo HTTP library (not served by Maven Central): download progress in bytes.
 */
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    public long totalSize;
}
