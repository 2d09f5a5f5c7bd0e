/*
 * Pairs each stored agreement version with a check against an available version and a setter that
 * records a new one.
 */
package com.v3d.equalcore.external.manager;

/**
 * The versions of the licence and privacy agreements that the user accepted.
 */
public interface EQAgreementManager extends EQManagerInterface {

    int getLicenseVersion();

    int getPrivacyVersion();

    boolean hasLicenseUpdate(int versionAvailable);

    boolean hasPrivacyUpdate(int versionAvailable);

    void updateLicenseVersion(int version);

    void updatePrivacyVersion(int version);
}
