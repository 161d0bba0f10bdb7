package com.quatalor.analytics.eventparams;

/**
 * Category names for analytics events.
 */
public final class FillrAnalyticsCategory {
    public static final String FILL = "FILL";

    private FillrAnalyticsCategory() {
    }
}
