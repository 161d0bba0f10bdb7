/*
 * Holds the developer credentials and headless flag given at construction. setIntentExtras writes
 * them into any intent passed to it, together with the SDK's build version, the host package and
 * the library's own package.
 */
package com.quatalor.browsersdk.model;

import android.content.Context;
import android.content.Intent;

import com.quatalor.browsersdk.BuildConfig;
import com.quatalor.service.BaseMappingService;

/**
 * Builds the extras a mapping service request carries. The SDK core runs inside the host app, so
 * the core package is the host's own package.
 */
public class FillrIntentBuilder {

    private final Context context;
    private final String devKey;
    private final String secretKey;
    private final boolean headless;

    public FillrIntentBuilder(Context context, String devKey, String secretKey, boolean headless) {
        this.context = context;
        this.devKey = devKey;
        this.secretKey = secretKey;
        this.headless = headless;
    }

    public String getFillrCorePackageName() {
        return context.getPackageName();
    }

    public void setIntentExtras(Intent intent) {
        intent.putExtra(BaseMappingService.EXTRA_KEY_DEV_KEY, devKey);
        intent.putExtra(BaseMappingService.EXTRA_KEY_SECRET_KEY, secretKey);
        intent.putExtra(BaseMappingService.EXTRA_KEY_VERSION, BuildConfig.VERSION_NAME);
        intent.putExtra(BaseMappingService.EXTRA_KEY_HEADLESS_MODE, headless);
        // Both the integrator package and the core package resolve to the host app's package name,
        // while the SDK package comes from the library build.
        intent.putExtra(BaseMappingService.EXTRA_KEY_INTEGRATOR_PACKAGE, context.getPackageName());
        intent.putExtra(BaseMappingService.EXTRA_KEY_SDK_PACKAGE, BuildConfig.LIBRARY_PACKAGE_NAME);
    }
}
