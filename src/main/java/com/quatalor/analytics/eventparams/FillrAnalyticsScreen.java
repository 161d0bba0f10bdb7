/*
 * Screen-name constants for AnalyticsEvent.setScreen; the private constructor prevents instances.
 */
package com.quatalor.analytics.eventparams;

/**
 * Screen names for analytics events.
 */
public final class FillrAnalyticsScreen {
    public static final String FILL_SCREEN = "Fill Screen";
    public static final String SDK_SIGNUP = "SDK-SignUp";

    private FillrAnalyticsScreen() {
    }
}
