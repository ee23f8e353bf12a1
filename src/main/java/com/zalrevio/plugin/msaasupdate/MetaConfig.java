package com.zalrevio.plugin.msaasupdate;

import com.google.gson.internal.LinkedTreeMap;

/**
 * Where and how to ask the server: the url, the query params and a timeout in milliseconds.
 */
public class MetaConfig {
    private String url;
    private LinkedTreeMap<String, String> params;
    private int timeout;

    public String getUrl() {
        return url;
    }

    public LinkedTreeMap<String, String> getParams() {
        if (params == null) {
            params = new LinkedTreeMap<>();
        }
        return params;
    }

    public int getTimeout() {
        return timeout;
    }
}
