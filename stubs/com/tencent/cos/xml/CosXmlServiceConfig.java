/*
 * Stand-in for the COS (cloud object storage) SDK, which cannot be had here: a small working
 * replacement whose bucket is a local folder. Only the members that the game code calls.
 */
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    public final String region;
    public final boolean debuggable;
    public final boolean https;

    CosXmlServiceConfig(Builder builder) {
        region = builder.region;
        debuggable = builder.debuggable;
        https = builder.https;
    }

    public static class Builder {
        String region = "";
        boolean debuggable;
        boolean https;

        public Builder setRegion(String value) {
            region = value;
            return this;
        }

        public Builder setDebuggable(boolean value) {
            debuggable = value;
            return this;
        }

        public Builder isHttps(boolean value) {
            https = value;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
