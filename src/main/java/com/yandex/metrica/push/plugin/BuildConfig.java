package com.yandex.metrica.push.plugin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.yandex.metrica.push.plugin";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "firebase";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
