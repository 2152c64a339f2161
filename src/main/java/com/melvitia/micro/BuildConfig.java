package com.melvitia.micro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melvitia.micro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fir";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "1.2.4";
}
