package com.melrirex.superihoco;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melrirex.superihoco";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1003410000;
  public static final String VERSION_NAME = "1.2.3";
}
