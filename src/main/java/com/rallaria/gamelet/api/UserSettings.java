/*
 * Loads an optional JSON settings file whose integer "logLevel" takes control of Logger. After a
 * successful load, isUsingUserSettings returns true, Logger.setLogLevel uses the stored value and
 * setLogEnabled always enables logging. The state is static, and each load resets it first, so a
 * failed load also drops settings from an earlier successful load.
 */
package com.rallaria.gamelet.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.json.JSONObject;

class UserSettings {
    public static boolean isUsingUserSettings() {
        return gIsUsingUserSettings;
    }

    public static boolean loadFromFile(String filePath) {
        resetProperties();

        try {
            File settings = new File(filePath);
            if (!settings.exists()) {
                // A missing file returns false without logging anything.
                return false;
            }
            InputStream is = new FileInputStream(settings);
            int size = is.available();

            // Read the entire file into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Convert the buffer into a string.
            String result = new String(buffer, Charset.forName("UTF-8"));
            JSONObject json = new JSONObject(result);
            // getInt throws when the key is absent or not numeric; the catch then returns false
            // with the flag still cleared. The value is not range-checked here; Logger.setLogLevel
            // maps out-of-range values to index 0.
            gUserLogLevelValue = json.getInt("logLevel");
            Logger.warning("注意读取到 settings.txt 配置文件设置日志级别为 %d, Entry 日志级别将不受 JS SDK 控制.", gUserLogLevelValue);
            // Set only after parsing succeeds, so a partly read file never turns on user settings.
            gIsUsingUserSettings = true;
            return true;
        } catch (Exception e) {
            Logger.error("load user settings failed, error: %s", e.getMessage());
            return false;
        }
    }

    public static int getUserLogLevelValue() {
        return gUserLogLevelValue;
    }

    private static boolean gIsUsingUserSettings = false;
    private static int gUserLogLevelValue = 0;

    private static void resetProperties() {
        gIsUsingUserSettings = false;
        gUserLogLevelValue = 0;
    }
}
