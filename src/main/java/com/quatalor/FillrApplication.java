package com.quatalor;

import android.app.Application;
import android.content.Context;

import com.quatalor.browsersdk.FeatureToggleManagerImp;

/**
 * Process-wide entry point of the autofill SDK. init() keeps the application context for the
 * SDK's singletons and loads the feature toggles.
 */
public class FillrApplication {

    private static FillrApplication instance;

    private Context context;

    private FillrApplication() {
    }

    public static synchronized FillrApplication getInstance() {
        if (instance == null) {
            instance = new FillrApplication();
        }
        return instance;
    }

    public void init(Application application) {
        context = application;
        FeatureToggleManagerImp.getInstance().initFeatureToggles(application);
    }

    /**
     * Null until init() has run.
     */
    public Context getContext() {
        return context;
    }
}
