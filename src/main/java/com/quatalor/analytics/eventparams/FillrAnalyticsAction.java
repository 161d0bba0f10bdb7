package com.quatalor.analytics.eventparams;

/**
 * Action names for analytics events.
 */
public final class FillrAnalyticsAction {
    public static final String WEB_FORM_FILLED = "Web Form Filled";

    private FillrAnalyticsAction() {
    }
}
