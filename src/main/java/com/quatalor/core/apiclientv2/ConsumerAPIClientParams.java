package com.quatalor.core.apiclientv2;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters of a consumer-API call. Special params carry model objects (for example the profile
 * element an address query was made for) back to the response parser.
 */
public class ConsumerAPIClientParams {

    private final Map<String, Object> specialParams = new HashMap<>();

    public void setSpecialParamModelObj(String key, Object value) {
        specialParams.put(key, value);
    }

    /**
     * Null when nothing was stored under {@code key}.
     */
    public Object getSpecialParamModelObj(String key) {
        return specialParams.get(key);
    }
}
