/*
 * Base for system checks. reportResult logs the outcome, sends pending events when a flag is
 * missing, and forwards threats at the system level. It does not store a state flag itself;
 * subclasses call storeFlag, which writes the SYSTEM kind. The check is enabled when the system
 * level exceeds 2.
 */
package com.zallador.talsec.security;

public abstract class AbstractSystemCheck extends ReportingCheck {
    public static final String TAG3 = StringDecoder.decode("");
    public static final String SECOND_TAG = StringDecoder.xorDecode(StringDecoder.hexToBytes(""));
    public final StateStore stateStore;
    public final ConfigProvider configProvider;

    @Override // com.zallador.talsec.security.SecurityCheck
    public boolean isRuntimeCheck() {
        return true;
    }

    public AbstractSystemCheck(EventReporter eventReporter, StateStore stateStore, ConfigProvider configProvider) {
        super(eventReporter);
        this.stateStore = stateStore;
        this.configProvider = configProvider;
    }

    public void reportResult(ScanResult2 scanResult2) {
        logResult(StringDecoder.decode(""), scanResult2);
        if (scanResult2.hasMissingFlag()) {
            reportOrFlush(StringDecoder.xorDecode(StringDecoder.hexToBytes("")), this.configProvider.getConfig().getSystemLevel());
        }
        if (scanResult2.isThreat()) {
            this.configProvider.handleThreat(this.configProvider.getConfig().getSystemLevel(), StringDecoder.xorDecode(StringDecoder.hexToBytes("")));
        }
    }

    /**
     * Unlike the other bases this is not final; PackageNameCheck calls it before reportResult
     * runs, so the SYSTEM flag comes from its package list check.
     */
    public void storeFlag(boolean flag) {
        this.stateStore.setFlag(CheckIds.CheckKind.SYSTEM, flag);
    }

    @Override // com.zallador.talsec.security.SecurityCheck
    public boolean isEnabled() {
        return isAboveThreshold(this.configProvider.getConfig().getSystemLevel());
    }
}
