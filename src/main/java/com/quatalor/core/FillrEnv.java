/*
 * Deployment environments, each carrying a tracking flag, two analytics tracking identifiers and
 * an internal-request flag. The static env picks PROD or QA from the build's ENV_PROD setting.
 * Every constant gets the same base URL from BuildConfig.
 */
package com.quatalor.core;

public enum FillrEnv {

    PROD(true, "UA-PLACEHOLDER-PROD-APP", "UA-PLACEHOLDER-PROD-SDK", false),
    QA(true, "UA-PLACEHOLDER-TEST-APP", "UA-PLACEHOLDER-TEST-SDK", true),
    DEV(true, "UA-PLACEHOLDER-TEST-APP", "UA-PLACEHOLDER-TEST-SDK", true);

    public static final String GOOGLE_MAPS_API = "https://maps.googleapis.com/maps/api";
    /**
     * With ENV_PROD true in this build, env resolves to PROD; this selection never picks DEV.
     */
    public static final FillrEnv env = BuildConfig.ENV_PROD ? FillrEnv.PROD : FillrEnv.QA;
    /**
     * A field initializer rather than a constructor argument, so all three constants share one API
     * host.
     */
    private String mBaseUrl =
            BuildConfig.FILLR_API_HOST;

    private boolean isTracking = false;
    private String mUAFillrApp = null;
    private String mUABrowserSDK = null;
    private boolean isInternalRequest = true;

    FillrEnv(boolean isTracking, String uaFillrApp, String uaBrowserSDK, boolean isInternal) {
        this.isTracking = isTracking;
        this.mUAFillrApp = uaFillrApp;
        this.mUABrowserSDK = uaBrowserSDK;
        this.isInternalRequest = isInternal;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public boolean getTrackingStatus() {
        return isTracking;
    }

    public String getUABrowserSDK() {
        return mUABrowserSDK;
    }

    public String getUAFillrApp() {
        return mUAFillrApp;
    }

    public boolean isInternalRequest() {
        return isInternalRequest;
    }

    /**
     * Returns false for every environment.
     */
    public static boolean isRakuten() {
        return false;
    }
}
