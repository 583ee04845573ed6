package cn.selberix.ucc.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String PACKAGE_NAME = "cn.selberix.ucc.core";

  public static final String BUILD_TYPE = "release";

  public static final long VERSION_CODE = 1L;

  public static final String VERSION_NAME = "1.0";
}
