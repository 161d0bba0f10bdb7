package com.quatalor.core.analytics;

import android.util.Log;

import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.model.FillrIntentBuilder;

/**
 * Responsible for building and managing {@link FillrAnalyticsService}s in the scope
 * of the Fillr SDK.
 */
public class FillrAnalyticsServiceBuilder {

    private static final String LOGTAG = "FillrAnalytics";

    /**
     * Builds an instance of {@link FillrAnalyticsService} while
     * ignoring the chance that a developer key and/or package name is null or empty.
     * <p><i>If one of these factors is null they simply won't be added.</i></p>
     * @return {@link FillrAnalyticsService}
     */
    @Deprecated
    public static FillrAnalyticsService build() {
        // Key and package are read only when a Fillr instance exists and has a parent activity.
        // Otherwise a warning is logged and the service is requested with null for both.
        Fillr fillr = Fillr.getInstance();
        if (fillr != null && fillr.getParentActivity() != null) {
            FillrIntentBuilder intent = fillr.getIntentBuilder();
            return FillrAnalyticsService.getInstance(fillr.getDeveloperKey(), intent.getFillrCorePackageName());
        } else {
            Log.w(LOGTAG, "Unable to find a devKey or packageName when building the Analytics service!");
            return FillrAnalyticsService.getInstance(null, null);
        }
    }

    /**
     * Null and "" count as empty. Whitespace-only strings do not.
     */
    private static boolean empty(String str) {
        return str == null || "".equals(str);
    }

    /**
     * Builds an instance of {@link FillrAnalyticsService} with an extracted
     * {@link FillrIntentBuilder} from {@link Fillr}.
     *
     * @param fillr
     * @return {@link FillrAnalyticsService}
     */
    public static FillrAnalyticsService build(Fillr fillr) {
        // Same check as build(). A rejected instance is not used any further, because build()
        // reads Fillr.getInstance() again.
        if (fillr != null && fillr.getParentActivity() != null) {
            FillrIntentBuilder intent = fillr.getIntentBuilder();
            return FillrAnalyticsService.getInstance(fillr.getDeveloperKey(), intent.getFillrCorePackageName());
        } else {
            return build();
        }
    }

    /**
     * Builds an instance of {@link FillrAnalyticsService} with a developer key and
     * package name directly. If no key or package name is provided, attempts to instantiate from
     * {@link Fillr}'s instance reference.
     *
     * @param key
     * @param packageName
     * @return {@link FillrAnalyticsService}
     */
    public static FillrAnalyticsService build(String key, String packageName) {
        // A direct build needs both values non-empty. If one is missing, the other is discarded
        // too and the Fillr instance is used instead.
        if (empty(packageName) || empty(key)) {
            // if either package or developer key aren't provided, fall back to the Fillr instance reference
            return build(Fillr.getInstance());
        } else {
            return FillrAnalyticsService.getInstance(key, packageName);
        }
    }

}
