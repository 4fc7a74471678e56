/*
 * Answers support hooks with fixed results: the unread count is always 0 and resume does nothing.
 */
package com.sellerex.titan;

/**
 * Hooks for the Helpshift support SDK, which this store build ships without: no unread messages
 * and nothing to refresh on resume.
 */
public class HelpshiftTitan {
    public static int getNotificationCount() {
        return 0;
    }

    public static void onResume() {
    }
}
