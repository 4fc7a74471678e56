package com.sellerex.titan.commonutils;

import java.util.ArrayList;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.sellerex.titan.commonutils";
    public static final String BUILD_TYPE = "release";
    public static final boolean CHINA_BUILD = true;
    public static final ArrayList<String> EnabledFeatures = new java.util.ArrayList<String>() {{
                    add("Kakao");
        		    add("Msdk");
        		    add("Midas");
        		    add("Dolphin");
        			add("ScreenSizeChangeSupport");
        		    add("Cmake3_22_1");
        add("Debug_AILab");
                    }};
}
