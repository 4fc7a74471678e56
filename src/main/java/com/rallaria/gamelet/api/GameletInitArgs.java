/*
 * These handlers are passed to initialize, which hands them on to GameDelegate.
 */
package com.rallaria.gamelet.api;

/**
 * The game's handlers for the gamelet SDK's events; each returns 0 when handled.
 */
public interface GameletInitArgs {
    int OnSDKMessageDelegate(String message);

    int OnRefreshUserDataDelegate();

    int OnViewCreatedDelegate(String appId, String windowInfo);

    int OnViewAboutToDestroyDelegate(String appId, String windowInfo);
}
