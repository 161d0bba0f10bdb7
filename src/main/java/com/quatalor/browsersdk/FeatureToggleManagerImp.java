/*
 * Answers feature-toggle questions by building an UnleashContext for each query and passing it to
 * a shared Unleash client, with the device's Android ID as user id. initFeatureToggles must run
 * first, because until it sets the static client each query returns its default of false and the
 * collection dump returns an empty string. Per-URL checks add Fillr's developer key and the URL as
 * properties, so toggle rules can match either. The instance, client and user id are static, so
 * all callers share them.
 */
package com.quatalor.browsersdk;

import android.content.Context;

import com.quatalor.browsersdk.utilities.FillrUtils;
import com.quatalor.featuretoggle.DefaultUnleash;
import com.quatalor.featuretoggle.Unleash;
import com.quatalor.featuretoggle.UnleashContext;
import com.quatalor.featuretoggle.strategy.BlackListUrlStrategy;
import com.quatalor.featuretoggle.strategy.DevKeyStrategy;
import com.quatalor.featuretoggle.util.UnleashConfig;

import java.util.HashMap;

public class FeatureToggleManagerImp implements FeatureToggleManager {

    private static String userId = "NoAndroidID";
    private static Unleash unleash;
    private static FeatureToggleManager instance;

    private FeatureToggleManagerImp(){
    }

    /**
     * Lazy creation without synchronisation; setInstance can replace the stored object with any
     * FeatureToggleManager, and later calls return that one.
     */
    public static FeatureToggleManager getInstance() {
        if (instance == null){
            instance = new FeatureToggleManagerImp();
        }
        return instance;
    }

    @Override
    public void initFeatureToggles(Context context) {
        // Replaces the initial user id, which every later UnleashContext carries.
        userId = FillrUtils.getAndroidID(context);
        // Toggle fetches and metrics are both set to an interval of 300, metrics are then
        // disabled, a local copy is kept under the given file name, and the first fetch is
        // requested to be synchronous during initialisation.
        UnleashConfig config = UnleashConfig.builder()
                .unleashAPI("https://api.widgetco.example")
                .appName("fillr-android-feature-toggle")
                .instanceId("fillr-instance ")
                .fetchTogglesInterval(300L)
                .sendMetricsInterval(300L)
                .localCopyFileName("unleash_features.json")
                .disableMetrics()
                .synchronousFetchOnInitialisation(true)
                .build();

        unleash = new DefaultUnleash(context, config, new DevKeyStrategy(), new BlackListUrlStrategy());
    }


    @Override
    public void updateFeatureToggles(Context context) {
        // Does nothing before initFeatureToggles has created the client.
        if (unleash != null) {
            unleash.refreshToggles(context);
        }
    }

    /**
     * To check for a feature toggle status
     * @param featureName the name of feature toggle
     * @param properties the dict of properties
     * @param defaultValue the default value of the feature toggle
     * @return isEnabled whether the feature toggle is enabled
     */
    private boolean isFeatureEnabledForProperties(String featureName, HashMap<String, String> properties, boolean defaultValue) {
        boolean isEnabled = defaultValue;
        if (unleash != null) {
            // Session id and remote address are fixed strings; only the user id and the properties
            // change between calls.
            UnleashContext unleashContext = new UnleashContext(userId,
                    "session_id_unused",
                    "remoteaddres_unused",
                    properties);

            isEnabled = unleash.isEnabled(featureName, unleashContext, defaultValue);
        }
        return isEnabled;
    }

    /**
     * @param featureName to check
     * @param url to check
     * @return Whether the featureName is enabled in unleash for the given url
     */
    private boolean isFeatureEnabledForUrl(String featureName, String url) {
        return isFeatureEnabledForUrl(featureName, url, false);
    }

    private boolean isFeatureEnabledForUrl(String featureName, String url, boolean defaultValue) {

        HashMap<String, String> properties = new HashMap<>();

        // devkey is added only when Fillr holds one and url only when non-null, so
        // isFeatureEnabled sends at most the devkey.
        if (Fillr.getInstance().getDeveloperKey() != null) {
            properties.put("devkey", Fillr.getInstance().getDeveloperKey());
        }
        if (url != null) {
            properties.put("url", url);
        }

        return isFeatureEnabledForProperties(featureName, properties, defaultValue);
    }

    private boolean isFeatureEnabled(String featureName) {
        return isFeatureEnabledForUrl(featureName, null);
    }

    /**
     * To check if the url is enabled for the developer key in unleash inventory
     */
    @Override
    public boolean isUrlEnabled(String url) {
        // A null or empty URL counts as enabled without any query; otherwise the result is
        // negated, so a DisableURL toggle that is on for the URL gives false.
        if (url == null || url.length() <= 0) {
            return true;
        } else {
            return !isFeatureEnabledForUrl("DisableURL", url);
        }
    }

    @Override
    public boolean isCaptureValueEnabled() {
        return isFeatureEnabled("CaptureValues");
    }

    @Override
    public boolean isCaptureCreditCardEnabled() {
        return isFeatureEnabled("CaptureCreditCard");
    }

    @Override
    public boolean isAbandonmentTrackingEnabled() {
        return isFeatureEnabled("AbandonmentTracking");
    }

    @Override
    public boolean isAndroidNativeAutofillEnabled() {
        return isFeatureEnabled("AndroidNativeAutofill");
    }

    @Override
    public boolean isFieldHighlightEnabled() {
        return isFeatureEnabled("HighlightFilledFields");
    }

    @Override
    public boolean isiFrameSupportDisabled(String url) {
        // True here means iframe autofilling is turned off for this URL.
        return isFeatureEnabledForUrl("DisableIframeAutofilling", url);
    }

    @Override
    public boolean isStaticResourceBypassDisabled(String url) {
        // Returns true for every URL without consulting Unleash.
        return true;
    }

    @Override
    public boolean isTlsProxyDisabled() {
        return isFeatureEnabled("DisableTlsProxy");
    }

    @Override
    public boolean isTLSInterceptionEnabled(String url) {

        HashMap<String, String> properties = new HashMap<>();
        // Uses the key "url_list" instead of "url" and adds no devkey, so toggle rules see
        // different properties than in the other per-URL checks.
        properties.put("url_list", url);
        return isFeatureEnabledForProperties("EnableProxyRequestInterception", properties, false);
    }

    @Override
    public boolean isPINEnabled() {
        return isFeatureEnabled("PIN");
    }

    @Override
    public boolean isSendDemographicStatsEnabled() {
        return isFeatureEnabled("SendDemographicStats");
    }

    @Override
    public boolean isSensitiveFieldsPromptEnabled() {
        return isFeatureEnabled("SensitiveFieldsPrompt");
    }

    @Override
    public boolean isAffiliateDisabledForUrl(String url) {
        // Unlike isUrlEnabled, a null or empty URL gives true, meaning affiliates count as
        // disabled.
        if (url == null || url.length() <= 0) {
            return true;
        } else {
            return isFeatureEnabledForUrl("DisableAffiliate", url);
        }
    }

    @Override
    public String getToggleCollectionAsStringOutput() {
        return unleash != null ? unleash.getToggleCollectionAsStringOutput() : "";
    }

    public static void setInstance(FeatureToggleManager instance) {
        FeatureToggleManagerImp.instance = instance;
    }
}
