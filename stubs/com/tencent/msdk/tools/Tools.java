/*
 * Stand-in for the sign-in SDK (MSDK), which is not rebuilt here: only the members that the
 * game code calls.
 */
package com.tencent.msdk.tools;

import org.json.JSONObject;

public class Tools {
    /** The boolean under key in the JSON text, or null when it is missing or the text is not JSON. */
    public static Boolean getJsonBoolean(String json, String key) {
        try {
            JSONObject object = new JSONObject(json);
            return object.has(key) ? object.getBoolean(key) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
