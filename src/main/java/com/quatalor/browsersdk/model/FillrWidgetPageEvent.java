package com.quatalor.browsersdk.model;

import org.json.JSONObject;

/**
 * Page events the widget reports.
 */
public enum FillrWidgetPageEvent {
    /**
     * Needs the click details as JSON.
     */
    CLICK("click", true),
    LOAD("load", false);

    private final String eventName;
    private final boolean requiresJson;

    FillrWidgetPageEvent(String eventName, boolean requiresJson) {
        this.eventName = eventName;
        this.requiresJson = requiresJson;
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * Null for an unknown name.
     */
    public static FillrWidgetPageEvent eventForName(String name) {
        for (FillrWidgetPageEvent event : values()) {
            if (event.eventName.equalsIgnoreCase(name)) {
                return event;
            }
        }
        return null;
    }

    public boolean isValidWithJson(JSONObject json) {
        return !requiresJson || json != null;
    }
}
