package com.evvavik.alqalam;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "my.smartech.oshr";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "oshr";
  public static final int VERSION_CODE = 120;
  public static final String VERSION_NAME = "2.0.3";
}
