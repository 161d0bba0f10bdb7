package com.quatalor.browsersdk.model;

import org.json.JSONObject;

/**
 * The answer of a mapping service: {"fields": [{"id", "param"}]}.
 */
public class FillrMappedFields {

    private final JSONObject mappings;

    public FillrMappedFields(JSONObject mappings) {
        this.mappings = mappings;
    }

    public JSONObject getMappings() {
        return mappings;
    }
}
