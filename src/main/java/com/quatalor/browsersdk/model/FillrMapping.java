package com.quatalor.browsersdk.model;

import android.content.Context;

import com.quatalor.browsersdk.apiclient.FillrMappingServiceClient;

import net.oneformapp.ProfileStore;
import net.oneformapp.ProfileStore_;
import net.oneformapp.schema.Element;
import net.oneformapp.schema.ProfileManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fields of one form and the profile namespace each can be filled from. Values come from the
 * profile data the host sets (keyed by namespace, e.g. "CreditCards.CreditCard.Number"), and
 * otherwise from the stored profile, using its first array entry.
 */
public class FillrMapping {

    private final Map<String, String> fieldNamespaces = new LinkedHashMap<>();
    private Map<String, String> profileData;

    /**
     * @param mappings the mapping service's answer, {"fields": [{"id", "param"}]}
     */
    public FillrMapping(JSONObject mappings) {
        JSONArray fields = mappings.optJSONArray("fields");
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject field = fields.optJSONObject(i);
            String param = field == null ? null : field.optString("param", null);
            if (param != null && !FillrMappingServiceClient.IGNORE.equals(param)) {
                fieldNamespaces.put(field.optString("id"), param);
            }
        }
    }

    /**
     * Replaces the values to fill with; null falls back to the stored profile alone.
     */
    public void setProfileData(Map<String, String> profileData) {
        this.profileData = profileData == null ? null : new HashMap<>(profileData);
    }

    public boolean hasFields() {
        return !fieldNamespaces.isEmpty();
    }

    public int getNumberOfCreditCardFields() {
        int count = 0;
        for (String namespace : fieldNamespaces.values()) {
            if (namespace.startsWith("CreditCards.")) {
                count++;
            }
        }
        return count;
    }

    public boolean isFieldFillable(String fieldId) {
        return fieldNamespaces.containsKey(fieldId);
    }

    /**
     * {"fieldId": "value"} for every mapped field that has a value.
     */
    public JSONObject getFillValues(Context context) throws JSONException {
        JSONObject values = new JSONObject();
        ProfileStore store = context == null ? null : ProfileStore_.getInstance_(context);
        for (Map.Entry<String, String> field : fieldNamespaces.entrySet()) {
            String namespace = field.getValue();
            String value = profileData != null ? profileData.get(namespace) : null;
            if (value == null && store != null) {
                value = storedValue(store, namespace);
            }
            if (value != null && !value.isEmpty()) {
                values.put(field.getKey(), value);
            }
        }
        return values;
    }

    private static String storedValue(ProfileStore store, String namespace) {
        Element element = store.getSchema().getElement(namespace);
        if (element == null) {
            return null;
        }
        if (!element.isFieldArray()) {
            return store.getData(namespace);
        }
        List<Element> entries = new ProfileManager(store).readAllArrayElemetsForNameSpace(element);
        Element leaf = entries.isEmpty() ? null : Element.findLeafElement(entries.get(0), namespace);
        return leaf == null ? null : store.getData(leaf.getPathKey());
    }
}
