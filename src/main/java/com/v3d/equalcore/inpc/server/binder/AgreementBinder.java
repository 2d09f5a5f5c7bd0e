/*
 * Exposes the agreement AIDL interface. Each method of the IAgreementService.Stub built in the
 * constructor passes its int argument or its int or boolean result unchanged to or from the
 * EQAgreementManager registered as "agreement_manager". No type conversion is needed across the
 * binder.
 */
package com.v3d.equalcore.inpc.server.binder;

import com.v3d.equalcore.aidl.agreement.IAgreementService;
import com.v3d.equalcore.external.manager.EQAgreementManager;
import com.v3d.equalcore.inpc.server.BaseProxy;
import com.v3d.equalcore.internal.EQKernelApi;

public class AgreementBinder extends BaseProxy {
    public AgreementBinder() {
        delegate = new IAgreementService.Stub() {

            @Override
            public int getLicenseVersion() {
                return AgreementBinder.this.getAgreementManager().getLicenseVersion();
            }

            @Override
            public int getPrivacyVersion() {
                return AgreementBinder.this.getAgreementManager().getPrivacyVersion();
            }

            @Override
            public boolean hasLicenseUpdate(int aNewVersion) {
                return AgreementBinder.this.getAgreementManager().hasLicenseUpdate(aNewVersion);
            }

            @Override
            public boolean hasPrivacyUpdate(int aNewVersion) {
                return AgreementBinder.this.getAgreementManager().hasPrivacyUpdate(aNewVersion);
            }

            // The int is passed through as given; what it allows is decided by the manager.
            @Override
            public void updateLicenseVersion(int anOldVersionAllowed) {
                AgreementBinder.this.getAgreementManager().updateLicenseVersion(anOldVersionAllowed);
            }

            @Override
            public void updatePrivacyVersion(int forceUpdateOldVersionAllowed) {
                AgreementBinder.this.getAgreementManager().updatePrivacyVersion(forceUpdateOldVersionAllowed);
            }
        };
    }

    private EQAgreementManager getAgreementManager() {
        // Fetched by key on every call rather than stored, and cast on the assumption that the
        // registered manager is an EQAgreementManager.
        return (EQAgreementManager) EQKernelApi.getManager("agreement_manager");
    }

    @Override
    protected Object createDelegate() {
        return delegate;
    }
}
