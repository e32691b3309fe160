package com.iqiyi.hermes;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.iqiyi.hermes";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "domainAll";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String SDK_VERSION = "v3.0.19";
  public static final String BUILD_DATE = "180808-1632";
  public static final String BUILD_HOST = "builder@buildhost.example";
}
