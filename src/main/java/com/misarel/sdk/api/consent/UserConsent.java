/*
 * Consent levels from none to full; the enum type itself serves as a configuration property key,
 * with UNKNOWN as its default.
 */
package com.misarel.sdk.api.consent;

/**
 * The user's answer to the question whether ads may be personalised.
 */
public enum UserConsent {
    UNKNOWN,
    NO_CONSENT,
    PARTIAL_CONSENT,
    FULL_CONSENT;

    /**
     * Read by the SDK's configuration when UserConsent is used as a property key.
     */
    public static UserConsent getDefaultValue() {
        return UNKNOWN;
    }

    /**
     * Always true, so the configuration counts the consent answer among its persistent properties.
     */
    public static boolean isPersistent() {
        return true;
    }
}
