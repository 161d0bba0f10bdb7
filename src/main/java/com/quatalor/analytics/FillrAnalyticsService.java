package com.quatalor.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * One service per developer key and package. The vendor's tracking hosts are not reachable from
 * this app, so events are written to the log only.
 */
public class FillrAnalyticsService {

    private static final String LOGTAG = "FillrAnalytics";
    private static final Map<String, FillrAnalyticsService> instances = new HashMap<>();

    private final String devKey;
    private final String packageName;

    private FillrAnalyticsService(String devKey, String packageName) {
        this.devKey = devKey;
        this.packageName = packageName;
    }

    /**
     * Either argument may be null.
     */
    public static synchronized FillrAnalyticsService getInstance(String devKey, String packageName) {
        String key = devKey + "|" + packageName;
        FillrAnalyticsService service = instances.get(key);
        if (service == null) {
            service = new FillrAnalyticsService(devKey, packageName);
            instances.put(key, service);
        }
        return service;
    }

    public void sendEvent(Context context, AnalyticsEvent event) {
        Log.d(LOGTAG, "event from " + packageName + " (devKey " + (devKey != null) + "): " + event);
    }
}
