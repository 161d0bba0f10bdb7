/*
 * Holds one analytics hit, filled field by field through setters. There are no getters; the
 * contents leave the object through toString, which FillrAnalyticsService.sendEvent writes to the
 * log.
 */
package com.quatalor.analytics;

/**
 * One analytics hit: screen, category, action and label, plus the fill statistics some screens
 * add.
 */
public class AnalyticsEvent {

    /**
     * None of these setters check or copy their input; strings are kept as given and may be null.
     */
    private String screen;
    private String category;
    private String action;
    private String label;
    private String value;
    private String domain;
    private String embeddedSdkVersion;
    /**
     * Both counts stay 0 when their setters are never called, so an event without fill statistics
     * prints zeros.
     */
    private int profileCompleteness;
    private int formsFilled;

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setEmbeddedSdkVersion(String embeddedSdkVersion) {
        this.embeddedSdkVersion = embeddedSdkVersion;
    }

    /**
     * A percentage, 0 to 100.
     */
    public void setProfileCompleteness(int profileCompleteness) {
        this.profileCompleteness = profileCompleteness;
    }

    public void setFormsFilled(int formsFilled) {
        this.formsFilled = formsFilled;
    }

    @Override
    public String toString() {
        // Unset string fields print as null. embeddedSdkVersion is printed under the key
        // sdkVersion.
        return "AnalyticsEvent{screen='" + screen + "', category='" + category + "', action='" + action
                + "', label='" + label + "', value='" + value + "', domain='" + domain
                + "', sdkVersion='" + embeddedSdkVersion + "', profileCompleteness=" + profileCompleteness
                + ", formsFilled=" + formsFilled + "}";
    }
}
