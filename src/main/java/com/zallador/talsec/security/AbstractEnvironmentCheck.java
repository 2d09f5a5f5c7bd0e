/*
 * Base for environment checks. reportResult records isThreat under the ENVIRONMENT kind and logs
 * the outcome. When a flag is missing, it reports pending events only if they differ from the last
 * reported set, then hands any threat to the ConfigProvider with the environment level. isEnabled
 * always returns false and isRuntimeCheck is false.
 */
package com.zallador.talsec.security;

public abstract class AbstractEnvironmentCheck extends ReportingCheck {
    public static final String TAG6 = StringDecoder.decode("");
    public final StateStore stateStore;
    public final ConfigProvider configProvider;

    @Override // com.zallador.talsec.security.SecurityCheck
    public boolean isEnabled() {
        return false;
    }

    @Override // com.zallador.talsec.security.SecurityCheck
    public boolean isRuntimeCheck() {
        return false;
    }

    public AbstractEnvironmentCheck(EventReporter eventReporter, StateStore stateStore, ConfigProvider configProvider) {
        super(eventReporter);
        this.stateStore = stateStore;
        this.configProvider = configProvider;
    }

    public void reportResult(ScanResult2 scanResult2) {
        storeFlag(scanResult2.isThreat());
        logResult(StringDecoder.decode(""), scanResult2);
        if (scanResult2.hasMissingFlag()) {
            // reportIfChanged drops a repeat of the same events, clearing the pending lists
            // instead of sending them again.
            reportIfChanged(StringDecoder.xorDecode(StringDecoder.hexToBytes("")), this.configProvider.getConfig().getEnvironmentLevel());
        }
        if (scanResult2.isThreat()) {
            this.configProvider.handleThreat(this.configProvider.getConfig().getEnvironmentLevel(), StringDecoder.xorDecode(StringDecoder.hexToBytes("")));
        }
    }

    public final void storeFlag(boolean flag) {
        this.stateStore.setFlag(CheckIds.CheckKind.ENVIRONMENT, flag);
    }
}
