/*
 * FillrAnalyticsManager sends each constant's name() as the event action, so renaming one changes
 * what is reported.
 */
package com.quatalor.browsersdk.analytics;

/**
 * Events the browser SDK tracks.
 */
public enum FillrAnalyticsEvents {
    FillrFillResult,
    FillrGenerateAffiliateLink,
    FillrInFieldButtonShown,
    FillrInFieldButtonTapped,
    FillrToolbarEnabled,
    FillrToolbarDisabled
}
