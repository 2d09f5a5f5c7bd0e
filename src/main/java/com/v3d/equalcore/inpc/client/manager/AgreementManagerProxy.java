/*
 * Forwards each agreement call to the hub's agreement endpoint for the license and privacy
 * versions: reading the current ones, asking whether a given version is an update, and recording a
 * new one. The endpoint is fetched from the hub on every call rather than stored, so whichever
 * endpoint the hub holds at that moment receives the call.
 */
package com.v3d.equalcore.inpc.client.manager;

import androidx.annotation.NonNull;

import com.v3d.equalcore.connection.ConnectableManager;
import com.v3d.equalcore.connection.EndpointHub;
import com.v3d.equalcore.external.manager.EQAgreementManager;

/**
 * Public agreement manager of the client: every call goes to the hub's agreement endpoint.
 */
public class AgreementManagerProxy implements EQAgreementManager, ConnectableManager {

    @NonNull
    private final EndpointHub hub;

    public AgreementManagerProxy(@NonNull EndpointHub hub) {
        this.hub = hub;
    }

    @Override
    public boolean isAvailable() {
        return hub.getAgreementEndpoint().isAvailable();
    }

    @Override
    public int getLicenseVersion() {
        return hub.getAgreementEndpoint().getLicenseVersion();
    }

    @Override
    public int getPrivacyVersion() {
        return hub.getAgreementEndpoint().getPrivacyVersion();
    }

    @Override
    public boolean hasLicenseUpdate(int versionAvailable) {
        // versionAvailable is passed unchanged; any comparison with the stored version is left to
        // the endpoint.
        return hub.getAgreementEndpoint().hasLicenseUpdate(versionAvailable);
    }

    @Override
    public boolean hasPrivacyUpdate(int versionAvailable) {
        return hub.getAgreementEndpoint().hasPrivacyUpdate(versionAvailable);
    }

    @Override
    public void updateLicenseVersion(int version) {
        hub.getAgreementEndpoint().updateLicenseVersion(version);
    }

    @Override
    public void updatePrivacyVersion(int version) {
        hub.getAgreementEndpoint().updatePrivacyVersion(version);
    }
}
