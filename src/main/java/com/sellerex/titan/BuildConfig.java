package com.sellerex.titan;

import java.util.ArrayList;

public final class BuildConfig {
  public static final int SC_PROMON_VERSION_MAJOR = -1;
  public static final int SC_PROMON_VERSION_MINOR = -1;
  public static final int SC_PROMON_VERSION_PATCH = -1;
  public static final String LIBRARY_PACKAGE_NAME = "com.sellerex.titan";
  public static final boolean DEBUG = false;
  public static final boolean CHINA_BUILD = true;
  public static final int PROMON_PROTECTION = 0x0;
  public static final String FLAVOR = "tencentDummyPushBrawlstars";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR_messaging = "dummyPush";

  public static final String FLAVOR_game = "brawlstars";

  public static final String FLAVOR_store = "tencent";
  public static final int storeCode = 34;

  public static final ArrayList<String> EnabledFeatures = new ArrayList<String>() {{
      		java.util.Collections.addAll(this, "Kakao","Msdk", "Midas", "Dolphin","ScreenSizeChangeSupport","Cmake3_22_1","Debug_AILab");
      	}};
}
