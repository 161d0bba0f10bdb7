package com.quatalor.core.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Base of the per-screen analytics classes. Subclasses map their event keys in sendEvent and pass
 * unknown keys here.
 */
public class FillrScreenBaseAnalytics {

    protected final Context mContext;

    public FillrScreenBaseAnalytics(Context base) {
        mContext = base;
    }

    public void sendEvent(int keyEvent, String... params) {
        Log.e(getClass().getSimpleName(), "No analytics event for key " + keyEvent);
    }
}
