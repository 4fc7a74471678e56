package com.minomex.tdm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.minomex.tdm";
  public static final String BUILD_TYPE = "lite";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2173;
  public static final String VERSION_NAME = "1.31.005.2173";
}
