/*
 * Collects form fields for a POST in a LinkedHashMap, keeping insertion order. The add overloads
 * store Strings or Files and return this for chaining.
 */
package com.v3d.equalcore.internal.webservice.endpoint.params;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class ParamsBuilder implements RequestParams {

    private final Map<String, Object> params = new LinkedHashMap<>();

    public ParamsBuilder add(String key, String value) {
        // Re-adding a key replaces its value but keeps its first position.
        params.put(key, value);
        return this;
    }

    public ParamsBuilder add(String key, File file) {
        params.put(key, file);
        return this;
    }

    @Override
    public Map<String, Object> getParams() {
        // Returns the live map, not a copy.
        return params;
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
