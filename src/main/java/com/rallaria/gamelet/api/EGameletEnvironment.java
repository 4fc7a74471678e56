/*
 * Environments whose numbers GameletAPI.open passes to OpenPlatform.OpenJsSdk: 0 for product, 1
 * for test.
 */
package com.rallaria.gamelet.api;

/**
 * The JS SDK's server environment.
 */
public enum EGameletEnvironment {
    Product(0),
    Test(1);

    private final int value;

    EGameletEnvironment(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
