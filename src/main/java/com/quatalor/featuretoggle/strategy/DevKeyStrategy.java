/*
 * Turns a toggle on for listed developer keys by matching the context property against each
 * comma-separated parameter entry.
 */
package com.quatalor.featuretoggle.strategy;

import com.quatalor.featuretoggle.UnleashContext;

import java.util.Map;

/**
 * "devKey": on when the context property "devkey" is one of the comma-separated parameter
 * "devKeys".
 */
public class DevKeyStrategy implements Strategy {

    @Override
    public String getName() {
        return "devKey";
    }

    @Override
    public boolean isEnabled(Map<String, String> parameters, UnleashContext context) {
        String devKey = context.getProperties().get("devkey");
        String devKeys = parameters.get("devKeys");
        if (devKey == null || devKeys == null) {
            return false;
        }
        for (String key : devKeys.split(",")) {
            // Entries are trimmed but the context key is not, and the match is case-sensitive:
            // with "a, b", "b" matches but " b" and "B" do not.
            if (key.trim().equals(devKey)) {
                return true;
            }
        }
        return false;
    }
}
