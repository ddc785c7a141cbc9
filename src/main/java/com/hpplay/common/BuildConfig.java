package com.hpplay.common;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.hpplay.common";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 31898;
  public static final String VERSION_NAME = "3.18.98";
  // Fields from default config.
  public static final String COMMIT_ID = "03815e3a";
}
