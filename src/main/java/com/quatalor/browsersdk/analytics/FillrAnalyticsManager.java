package com.quatalor.browsersdk.analytics;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.browsersdk.BuildConfig;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;

/**
 * Sends the browser SDK's events through the analytics service of the current Fillr setup.
 */
public class FillrAnalyticsManager {

    private final Fillr fillr;

    public FillrAnalyticsManager(Fillr fillr) {
        this.fillr = fillr;
    }

    /**
     * The first param, if any, becomes the event label.
     */
    public void trackEvent(FillrAnalyticsEvents eventName, String... params) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setCategory("Browser SDK");
        event.setAction(eventName.name());
        if (params != null && params.length > 0) {
            event.setLabel(params[0]);
        }
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsServiceBuilder.build(fillr).sendEvent(fillr.getContext(), event);
    }
}
