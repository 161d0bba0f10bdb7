package com.quatalor.core.analytics.app;

import android.content.Context;
import android.util.Log;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;

/**
 * Event handling class for Home Screen analytics events
 */
public class FillrHomeScreenAnalytics extends FillrScreenBaseAnalytics {
    /**
     * Event keys only mean something to this class's sendEvent. The other screen analytics classes
     * reuse 0 for different events.
     */
    public static final int DASHBOARD_VIEW_EVENT = 0;

    public FillrHomeScreenAnalytics(Context base) {
        super(base);
    }

    /**
     *  Constructs the analytics event for when the dashboard is viewed
     */
    private void dashboardViewed() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("Home Screen");
        event.setAction("Dashboard View");
        event.setEmbeddedSdkVersion("8.3.7");

        // Goes through the deprecated no-argument build(), so the key and package always come from
        // the global Fillr instance.
        FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build();
        service.sendEvent(mContext, event);
    }

    /**
     * Select and send a home screen event to the service based on the event key
     * @param keyEvent int event key identifying the event to send
     * @param params String... may contain extra information for a particular event key
     */
    @Override
    public void sendEvent(int keyEvent, String... params) {
        // params is ignored by every case here.
        switch (keyEvent) {
            case DASHBOARD_VIEW_EVENT:
                dashboardViewed();
                break;
            // Unknown keys are only logged. Unlike the sync and sign-up classes, they are not
            // passed to the superclass.
            default:
                Log.e(FillrHomeScreenAnalytics.class.getSimpleName(), "Error - Please check analytics method");
                break;
        }
    }
}
