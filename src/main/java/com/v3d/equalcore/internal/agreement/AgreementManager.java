/*
 * Stores the accepted licence and privacy versions in the private shared preferences file
 * "eq_agreement", each with the wall-clock time of its last acceptance. The has...Update checks
 * compare an offered version with the stored one. The update...Version methods write the version
 * and its time together in one apply. The manager has no start or stop work of its own.
 */
package com.v3d.equalcore.internal.agreement;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.EQAgreementManager;
import com.v3d.equalcore.internal.api.Api;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.criteria.MatchAllCriteria;

/**
 * Keeps the versions of the licence and privacy agreements that the user accepted; a version
 * above the accepted one is an update.
 */
public class AgreementManager extends BaseManager<MatchAllCriteria> implements EQAgreementManager, Api {

    private static final String PREFERENCES = "eq_agreement";
    private static final String LICENSE_VERSION = "license_version";
    private static final String PRIVACY_VERSION = "privacy_version";
    private static final String LICENSE_DATE = "license_date";
    private static final String PRIVACY_DATE = "privacy_date";

    @NonNull
    private final SharedPreferences preferences;

    public AgreementManager(@NonNull Context context, @NonNull KpiProviderService provider) {
        super(context, new MatchAllCriteria());
        preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public int getLicenseVersion() {
        // 0 until the first update, so on a fresh install any offered version above 0 is an
        // update: hasLicenseUpdate(1) is true and hasLicenseUpdate(0) is false.
        return preferences.getInt(LICENSE_VERSION, 0);
    }

    @Override
    public int getPrivacyVersion() {
        return preferences.getInt(PRIVACY_VERSION, 0);
    }

    @Override
    public boolean hasLicenseUpdate(int versionAvailable) {
        // Strictly greater, so offering the accepted version again, or a lower one, is not an
        // update.
        return versionAvailable > getLicenseVersion();
    }

    @Override
    public boolean hasPrivacyUpdate(int versionAvailable) {
        return versionAvailable > getPrivacyVersion();
    }

    @Override
    public void updateLicenseVersion(int version) {
        // Version and date go through the same editor, so they are applied together; apply returns
        // at once and writes to disk in the background. Storing a lower version is allowed, and
        // later checks then report an update again.
        preferences.edit().putInt(LICENSE_VERSION, version).putLong(LICENSE_DATE, System.currentTimeMillis()).apply();
    }

    @Override
    public void updatePrivacyVersion(int version) {
        preferences.edit().putInt(PRIVACY_VERSION, version).putLong(PRIVACY_DATE, System.currentTimeMillis()).apply();
    }

    /** Time (ms) the licence version was last accepted, null before any acceptance. */
    public Long getLicenseDate() {
        return preferences.contains(LICENSE_DATE) ? preferences.getLong(LICENSE_DATE, 0L) : null;
    }

    /** Time (ms) the privacy version was last accepted, null before any acceptance. */
    public Long getPrivacyDate() {
        return preferences.contains(PRIVACY_DATE) ? preferences.getLong(PRIVACY_DATE, 0L) : null;
    }

    @Override
    public String getName() {
        return "agreement_manager";
    }

    @Override
    protected void start() {
    }

    @Override
    protected void stop(EQKpiEvents events) {
    }
}
