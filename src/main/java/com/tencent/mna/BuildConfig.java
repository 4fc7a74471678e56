package com.tencent.mna;

import java.util.ArrayList;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String LIBRARY_PACKAGE_NAME = "com.tencent.mna";
    public final static String BUILD_TYPE = "release";
    public final static ArrayList<String> EnabledFeatures = new ArrayList<String>() {
        {
            add("Kakao");
            add("Msdk");
            add("Midas");
            add("NewRenderer");
            add("OpenGLES3");
            add("BillingLibV3");
            add("GenericCmakeListsTxt");
            add("Dolphin");
            add("ScreenSizeChangeSupport");
            add("Cmake3_22_1");
            add("Debug_AILab");
        }
    };

    public final static boolean CHINA_BUILD = true;
}
