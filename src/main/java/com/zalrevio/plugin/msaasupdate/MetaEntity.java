package com.zalrevio.plugin.msaasupdate;

import com.google.gson.JsonElement;
import com.google.gson.internal.LinkedTreeMap;

/**
 * A saved meta: the params it was asked with (and its metadata_version), and the data JS gets.
 * assets/default_meta.json has this shape too.
 */
public class MetaEntity {
    private LinkedTreeMap<String, String> params;
    private JsonElement data;

    public MetaEntity(LinkedTreeMap<String, String> params, JsonElement data) {
        this.params = params;
        this.data = data;
    }

    public LinkedTreeMap<String, String> getParams() {
        return params;
    }

    public JsonElement getData() {
        return data;
    }
}
