package com.quatalor.core.model;

import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the models parsed from consumer-API responses.
 */
public abstract class ModelBase implements Parcelable {

    public abstract String getDisplayName();

    protected abstract boolean onValidate();

    /**
     * The array under {@code key} without its null entries, or null when there is no such array.
     */
    protected JSONArray getFilteredJSONArray(JSONObject json, String key) {
        JSONArray array = json == null ? null : json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        JSONArray filtered = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (!array.isNull(i)) {
                filtered.put(array.opt(i));
            }
        }
        return filtered;
    }
}
