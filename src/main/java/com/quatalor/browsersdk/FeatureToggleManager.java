/*
 * Contract for the feature-toggle service: load and refresh toggles with a Context, dump them as
 * text, and answer global or per-URL feature questions. Note which names say "Disabled" and which
 * say "Enabled", since a true result means opposite things.
 */
package com.quatalor.browsersdk;

import android.content.Context;

public interface FeatureToggleManager {

    void updateFeatureToggles(Context context);

    void initFeatureToggles(Context context);

    String getToggleCollectionAsStringOutput();

    boolean isAffiliateDisabledForUrl(String url);

    boolean isTlsProxyDisabled();

    boolean isStaticResourceBypassDisabled(String url);

    boolean isiFrameSupportDisabled(String url);

    boolean isUrlEnabled(String url);

    boolean isFieldHighlightEnabled();

    boolean isCaptureValueEnabled();

    boolean isAndroidNativeAutofillEnabled();

    boolean isSensitiveFieldsPromptEnabled();

    boolean isCaptureCreditCardEnabled();

    boolean isPINEnabled();

    boolean isSendDemographicStatsEnabled();

    boolean isTLSInterceptionEnabled(String url);

    boolean isAbandonmentTrackingEnabled();
}
