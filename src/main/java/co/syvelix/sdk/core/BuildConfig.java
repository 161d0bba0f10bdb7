package co.syvelix.sdk.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {

    public static final boolean DEBUG = false;
    /**
     * @deprecated This constant is deprecated. Although the value given here is
     * technically correct, it is not reliable to use this value when
     * constructing package names.
     * Instead, use {@link android.content.Context#getPackageName()}, which will give the correct value
     * at runtime.
     */
    @Deprecated
    public static final String APPLICATION_ID = "co.syvelix.sdk.core";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";

    public static final boolean TRACKING_DETAIL_LOGGING = false;
    public static final String ZIP_SDK_VERSION = "1.0.2";
    public static final boolean FRAGMENT_LIFECYCLE_LOGGING = false;
    public static final boolean ACTIVITY_LIFECYCLE_LOGGING = false;
    public static final String LIBRARY_PACKAGE_NAME = "co.syvelix.sdk.core";
}
