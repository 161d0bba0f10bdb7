package com.quatalor.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean ENV_PROD = true;
  @Deprecated
  public static final String APPLICATION_ID = "com.quatalor.core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fillrEmbeddedLite";
  public static final int VERSION_CODE = 518;
  public static final String VERSION_NAME = "8.3.7";
  public static final String FILLR_API_HOST = "https://api.vendor.example";
  public static final boolean FILLR_QA = false;
  public static final boolean DOWNLOAD_SCHEMA = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.quatalor.core";
}
