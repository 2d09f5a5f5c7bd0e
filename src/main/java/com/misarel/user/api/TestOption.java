/*
 * Each group stores a 1-based bit number, and isEnabled tests the mask 1 << (bit - 1): BETA_TESTER
 * is on for status 5, and off for 4 or null.
 */
package com.misarel.user.api;

/**
 * A test group; the profile's test status holds one bit per group.
 */
public enum TestOption {
    BETA_TESTER(1);

    private final int bit;

    TestOption(int bit) {
        this.bit = bit;
    }

    public boolean isEnabled(Integer testStatus) {
        return testStatus != null && (testStatus & (1 << (bit - 1))) != 0;
    }
}
