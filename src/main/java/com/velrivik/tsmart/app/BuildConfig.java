package com.velrivik.tsmart.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.noritz.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "envRelease";
  public static final int VERSION_CODE = 222;
  public static final String VERSION_NAME = "1.0.9";
  public static final String xiaomiId = "YOUR_XIAOMI_APP_ID";
  public static final String xiaomiKey = "YOUR_XIAOMI_APP_KEY";
  public static final int HOST_TYPE = 3;
}
