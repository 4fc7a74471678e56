/*
 * Gives ApplicationUtilBase an advertiser-info request that returns at once without starting any
 * thread.
 */
package com.sellerex.titan;

/**
 * The store build's ApplicationUtilBase. It has no advertising-id service, so there is no
 * advertiser info to request.
 */
public class ApplicationUtil extends ApplicationUtilBase {
    public static void requestAdvertiserInfoOnNewThread() {
    }
}
