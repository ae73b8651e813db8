package com.telvinor.android.analytics;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telvinor.android.analytics";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lieferservice_de";
  public static final int VERSION_CODE = 1609090248;
  public static final String VERSION_NAME = "6.16.4";
}
