package com.quatalor.browsersdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.quatalor.browsersdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fillrCartScraper";
  public static final int VERSION_CODE = 518;
  public static final String VERSION_NAME = "8.3.7";
  public static final String LIBRARY_PACKAGE_NAME = "com.quatalor.browsersdk";
  public static final String FILLR_WIDGET_LOCAL_ASSET = "FillrWidget-Android.js";
  public static final String FILLR_WIDGET_URL = "https://cdn.widgetco.example/widget/android/sdk/FillrWidget-Android.js.gz";
  public static final String FILLR_CART_SCRAPER_LOCAL_ASSET = "Widget1.js";
  public static final String FILLR_CART_SCRAPER_WIDGET_URL = "https://cart-scraper.widgetco.example/widget/cart-information-extraction/FillrCartScraperWidget.js.gz";
  public static final boolean ANOMALY_DETECTION = false;
  public static final String FILLR_API_HOST = "https://api.widgetco.example";
  public static final boolean FILLR_ABANDONMENT_TRACKING = false;
  public static final boolean DISABLE_IFRAME_SUPPORT = false;
  public static final boolean FIELD_HIGHLIGHT = false;
  public static final boolean NATIVE_AUTOFILL_ENABLED = false;
  public static final boolean SENSITIVE_FIELDS_PROMPT = false;
  public static final boolean CAPTURE_VALUE_ENABLED = false;
  public static final boolean CAPTURE_CREDIT_CARD_ENABLED = false;
  public static final boolean SEND_DEMOGRAPHIC_STATS = false;
  public static final boolean DISABLE_TLS_PROXY = false;
  public static final boolean DISABLE_STATIC_RESOURCE_BYPASS = true;
  public static final boolean PIN_ENABLED = false;
}
