/*
 * Stores consent flags as bits of a single Integer, where each UserConsentType picks its bit
 * through getBitNumber. The setters return this, so calls can be chained.
 */
package com.misarel.user.api;

import com.misarel.sdk.javalib.proguard.SdkKeep;

@SdkKeep
public class UserConsent {

    /**
     * Null means no consent has ever been recorded: has() treats it as all bits clear, and the
     * first set or clear call turns it into 0.
     */
    private Integer value;

    public UserConsent() {}

    public UserConsent(Integer value) {
        this.value = value;
    }

    public UserConsent setConsent(UserConsentType consentType) {
        return setConsent(consentType, true);
    }

    public UserConsent clearConsent(UserConsentType consentType) {
        return setConsent(consentType, false);
    }

    public UserConsent setConsent(UserConsentType consentType, boolean consented) {
        if (value == null) {
            value = 0;
        }
        if (consented) {
            // For example, setting bit number 3 on value 0 gives 0 | 8 = 8, and clearing it
            // afterwards gives 8 & ~8 = 0.
            value = value | (1 << consentType.getBitNumber());
        } else {
            value = value & (~(1 << consentType.getBitNumber()));
        }

        return this;
    }

    public boolean has(UserConsentType consentType) {
        if (value == null) return false;
        return (value & (1 << consentType.getBitNumber())) != 0;
    }

    public Integer getValue() {
        return value;
    }

    // Tests the same bit as setConsent() and has()
    public boolean checkConsent(UserConsentType consentType) {
        if (value == null) return false;
        return (value & (0x01L << consentType.getBitNumber())) != 0;
    }

}
