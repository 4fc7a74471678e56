/*
 * Holds process-wide static settings: paths built from basePath, the protocol and server endpoint
 * values, two locales and flags. getVersionName appends RouterState.region to a fixed prefix on
 * each call.
 */
package qos;

import java.util.Locale;

public abstract class QosConfig {
    public static String basePath = "com/tencent/mna/";
    public static boolean debugFlag = false;
    public static String emptyString = "";
    public static boolean enabled = true;
    /**
     * Computed once when the class initialises from basePath's value at that time; reassigning
     * basePath later leaves both derived paths unchanged.
     */
    public static String matchPath = (basePath + "/match/nopackage/");
    public static String nopackagePath = (basePath + "/nopackage/");
    public static int protocolVersion = 26;
    public static String serverHost = "gateway.example";
    public static int serverPort = 31003;
    public static final Locale usLocale = Locale.US;
    public static final Locale defaultLocale = Locale.getDefault();
    public static int zero = 0;

    public static String getVersionName() {
        return "6.5.60_" + RouterState.region;
    }
}
