/*
 * Non-runtime check base that logs each ScanResult2 and reports a missing flag under the debug id.
 * It dispatches to the same id when the result is a threat. It keeps no StateStore, so nothing is
 * persisted between runs.
 */
package com.zallador.talsec.security;

/**
 * Base for checks that report their result under the debug id.
 */
public abstract class AbstractConfigCheck extends ReportingCheck {

    public static final String TAG = StringDecoder.decode("");

    public final ConfigProvider configProvider;

    public AbstractConfigCheck(EventReporter reporter, ConfigProvider configProvider) {
        super(reporter);
        this.configProvider = configProvider;
    }

    /**
     * The missing-flag report and the threat dispatch are tested separately, so both can fire for
     * one result.
     */
    public void reportResult(ScanResult2 result) {
        logResult(StringDecoder.decode(""), result);
        if (result.hasMissingFlag()) {
            reportIfChanged(StringDecoder.decode(StringDecoder.hexToBytes("")), configProvider.getIds().debugId());
        }

        if (result.isThreat()) {
            configProvider.dispatch(
                    configProvider.getIds().debugId(),
                    StringDecoder.decode(StringDecoder.hexToBytes(""))
            );
        }
    }

    @Override
    public boolean isEnabled() {
        return isAboveThreshold(configProvider.getIds().debugId());
    }

    @Override
    public boolean isRuntimeCheck() {
        return false;
    }
}
