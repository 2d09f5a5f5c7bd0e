/*
 * Runtime check base whose results go to the root id of the shared ConfigProvider. Subclasses
 * record two flags in the StateStore while they build a ScanResult2, then pass it to reportResult.
 * That method logs the result, reports when a flag is missing and dispatches when the result is a
 * threat. isEnabled depends only on the root id passing the inherited threshold test.
 */
package com.zallador.talsec.security;

/**
 * Shared helper for application level runtime checks that store flags and
 * report their result under the root id.
 */
public abstract class AbstractAppCheck extends ReportingCheck {

    public static final String TAG = StringDecoder.decode("");
    public static final String ENCODED_TAG = StringDecoder.decode(StringDecoder.hexToBytes(""));

    public final StateStore stateStore;
    public final ConfigProvider configProvider;

    public AbstractAppCheck(EventReporter reporter, StateStore stateStore, ConfigProvider configProvider) {
        super(reporter);
        this.stateStore = stateStore;
        this.configProvider = configProvider;
    }

    /**
     * The two branches are independent, so a single result can both report a missing flag and
     * dispatch a threat.
     */
    public void reportResult(ScanResult2 result) {
        logResult(StringDecoder.decode(""), result);

        if (result.hasMissingFlag()) {
            // This base uses reportOrFlush, while the certificate and config bases use
            // reportIfChanged for the same case.
            reportOrFlush(
                    StringDecoder.decode(StringDecoder.hexToBytes("")),
                    configProvider.getIds().rootId()
            );
        }

        if (result.isThreat()) {
            configProvider.dispatch(
                    configProvider.getIds().rootId(),
                    StringDecoder.decode(StringDecoder.hexToBytes(""))
            );
        }
    }

    public void storeInstallerFlag(boolean b) {
        stateStore.setFlag(CheckIds.CheckKind.INSTALLER_ENABLED, b);
    }

    @Override
    public boolean isEnabled() {
        return isAboveThreshold(configProvider.getIds().rootId());
    }

    public void storeSignatureFlag(boolean b) {
        stateStore.setFlag(CheckIds.CheckKind.SIGNATURE_ENABLED, b);
    }

    @Override
    public boolean isRuntimeCheck() {
        return true;
    }
}
