package com.zennerel.yyxx.yingyongbao;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zennerel.yyxx.yingyongbao";
  public static final String BUILD_TYPE = "release";
}
