package co.syvelix;

/**
 * The app's build constants, as the production release build gives them (ZipApp.kt's inlined "production").
 */
public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "co.syvelix";
    public static final String BUILD_TYPE = "production";
    public static final String FLAVOR = "production";
    public static final String CURRENT_ENV = "production";
    public static final String SHOPPER_BUNDLE_NAME = "co.syvelix";
    public static final int VERSION_CODE = 1332;
    public static final String VERSION_NAME = "1.3.3.2";
}
