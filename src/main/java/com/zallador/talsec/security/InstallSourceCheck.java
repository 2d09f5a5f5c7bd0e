/*
 * Classifies how the app was installed, using an InstallerDetector built from the construction
 * context. It records the outcome as a flag through the inherited storeFlag. execute only runs
 * this classification and ignores its own context argument.
 */
package com.zallador.talsec.security;

import android.content.Context;

public class InstallSourceCheck extends AbstractStoreCheck {
    public final InstallerDetector installerDetector;

    public InstallSourceCheck(Context context, StateStore stateStore, ConfigProvider configProvider) {
        super(stateStore, configProvider);
        this.installerDetector = new InstallerDetector(context);
    }

    @Override // com.zallador.talsec.security.AbstractStoreCheck, com.zallador.talsec.security.SecurityCheck
    public void execute(Context context) {
        checkInstallSource();
    }

    public void checkInstallSource() {
        InstallerDetector.InstallerType installerType = this.installerDetector.detect();
        boolean z = false;
        // UNTRUSTED and UNVERIFIED set the flag true. TRUSTED, PREINSTALLED and any other value
        // leave it false; the default branch evaluates strings without using them.
        switch (installerType) {
            case UNTRUSTED:
            case UNVERIFIED:
                z = true;
                break;
            case TRUSTED:
            case PREINSTALLED:
                break;
            default:
                StringDecoder.decode("");
                StringDecoder.xorDecode(StringDecoder.hexToBytes(""));
                installerType.toString();
                break;
        }
        super.storeFlag(z);
    }
}
