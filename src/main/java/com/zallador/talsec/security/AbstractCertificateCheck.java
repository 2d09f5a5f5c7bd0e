/*
 * Runtime check base that reports under the installer id. reportResult first stores the threat
 * value as the RUNTIME_ENABLED flag, then logs the result. It then reports a missing flag and
 * dispatches a threat to the installer id, each independently.
 */
package com.zallador.talsec.security;

/**
 * Base for checks that store a flag and report their result under the
 * installer id.
 */
public abstract class AbstractCertificateCheck extends ReportingCheck {

    public static final String TAG = StringDecoder.decode("");
    public static final String ENCODED_TAG = StringDecoder.decode(StringDecoder.hexToBytes(""));

    public final StateStore stateStore;
    public final ConfigProvider configProvider;

    public AbstractCertificateCheck(EventReporter reporter, StateStore stateStore, ConfigProvider configProvider) {
        super(reporter);
        this.stateStore = stateStore;
        this.configProvider = configProvider;
    }

    public void reportResult(ScanResult2 result) {
        // The flag is written before logging and reporting, so the StateStore already holds the
        // threat value if a later step throws.
        storeCheckFlag(result.isThreat());
        logResult(StringDecoder.decode(""), result);
        if (result.hasMissingFlag()) {
            reportIfChanged(
                    StringDecoder.decode(StringDecoder.hexToBytes("")),
                    configProvider.getIds().installerId()
            );
        }

        if (result.isThreat()) {
            configProvider.dispatch(
                    configProvider.getIds().installerId(),
                    StringDecoder.decode(StringDecoder.hexToBytes(""))
            );
        }
    }

    @Override
    public boolean isEnabled() {
        return isAboveThreshold(configProvider.getIds().installerId());
    }

    /**
     * Only reportResult calls this inside the class, so true here means the last reported result
     * was a threat.
     */
    public final void storeCheckFlag(boolean value) {
        stateStore.setFlag(CheckIds.CheckKind.RUNTIME_ENABLED, value);
    }

    @Override
    public boolean isRuntimeCheck() {
        return true;
    }
}
