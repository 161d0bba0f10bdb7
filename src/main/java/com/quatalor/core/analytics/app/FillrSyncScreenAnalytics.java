package com.quatalor.core.analytics.app;

import android.content.Context;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;

/**
 * Event handling class for SyncActivity and subclasses
 */
public class FillrSyncScreenAnalytics extends FillrScreenBaseAnalytics {

    /**
     * Keys for sendEvent only. Their values overlap with keys in the other screen classes.
     */
    public static final int SYNC_IMPORT = 0;
    public static final int SYNC_EXPORT = 1;

    /**
     * Export and import events differ only in their action. Screen, category and SDK version are
     * identical.
     */
    private void syncExport() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("SYNC SCREEN");
        event.setCategory("SYNC");
        event.setAction("EXPORT");
        event.setEmbeddedSdkVersion("8.3.7");

        FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build();
        service.sendEvent(mContext, event);
    }

    private void syncImport() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("SYNC SCREEN");
        event.setCategory("SYNC");
        event.setAction("IMPORT");
        event.setEmbeddedSdkVersion("8.3.7");

        FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build();
        service.sendEvent(mContext, event);
    }

    public FillrSyncScreenAnalytics(Context base) {
        super(base);
    }

    /**
     * Select and send a sync screen event to the service based on the event key
     * @param keyEvent int event key identifying the event to send
     * @param params String... may contain extra information for a particular event key
     */
    @Override
    public void sendEvent(int keyEvent, String... params) {
        switch (keyEvent) {
            case SYNC_IMPORT:
                syncImport();
                break;
            case SYNC_EXPORT:
                syncExport();
                break;
            default:
                // Unknown keys go to the superclass without params, so any extra strings are
                // dropped here.
                super.sendEvent(keyEvent);
                break;
        }
    }
}
