/*
 * Receives a meta request's outcome: either the data as JSON text, or an error code with a
 * message.
 */
package com.zalrevio.plugin.msaasupdate;

public interface MSaaSCallback {
    void success(String meta);

    void fail(int code, String msg);
}
