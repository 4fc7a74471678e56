package com.sellerex.brawlstars;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tencent.tmgp.supercell.brawlstars";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tencent";
  public static final int VERSION_CODE = 64103;
  public static final String VERSION_NAME = "64.103.1";
  public static final String QUAGO_APP_TOKEN = "";
  public static final String SERVER_ENVIRONMENT = "null";
}
