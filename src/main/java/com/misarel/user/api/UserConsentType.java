/*
 * Each consent carries a fixed bit number, 1 for terms and 2 for age, read through getBitNumber;
 * the numbers must stay distinct so that two consents never share a bit.
 */
package com.misarel.user.api;

import com.misarel.sdk.javalib.proguard.SdkKeep;

/**
 * The consents a user gives; each owns one bit of UserConsent's value.
 */
@SdkKeep
public enum UserConsentType {
    TERMS_AND_CONDITIONS_CONSENT_GIVEN(1),
    AGE_CONSENT_GIVEN(2);

    private final int bitNumber;

    UserConsentType(int bitNumber) {
        this.bitNumber = bitNumber;
    }

    public int getBitNumber() {
        return bitNumber;
    }
}
