/*
 * Base for hook checks. reportResult stores isThreat under the HOOK kind in the StateStore, logs
 * pass or fail with the duration, and sends or queues pending events when any flag is missing. It
 * then forwards a threat to the ConfigProvider at the configured hook level. The check is enabled
 * only when that level is above 2, and it is not a runtime check.
 */
package com.zallador.talsec.security;

public abstract class AbstractHookCheck extends ReportingCheck {
    public static final String TAG5 = StringDecoder.decode("");
    public static final String SECOND_TAG = StringDecoder.xorDecode(StringDecoder.hexToBytes(""));
    public final StateStore stateStore;
    public final ConfigProvider configProvider;

    @Override // com.zallador.talsec.security.SecurityCheck
    public boolean isRuntimeCheck() {
        return false;
    }

    public AbstractHookCheck(EventReporter eventReporter, StateStore stateStore, ConfigProvider configProvider) {
        super(eventReporter);
        this.stateStore = stateStore;
        this.configProvider = configProvider;
    }

    public void reportResult(ScanResult2 scanResult2) {
        storeFlag(scanResult2.isThreat());
        logResult(StringDecoder.decode(""), scanResult2);
        // The event send depends on hasMissingFlag, which can be true even when isThreat is false.
        if (scanResult2.hasMissingFlag()) {
            reportOrFlush(StringDecoder.xorDecode(StringDecoder.hexToBytes("")), this.configProvider.getConfig().getHookLevel());
        }
        if (scanResult2.isThreat()) {
            this.configProvider.handleThreat(this.configProvider.getConfig().getHookLevel(), StringDecoder.xorDecode(StringDecoder.hexToBytes("")));
        }
    }

    @Override // com.zallador.talsec.security.SecurityCheck
    public boolean isEnabled() {
        return isAboveThreshold(this.configProvider.getConfig().getHookLevel());
    }

    public final void storeFlag(boolean flag) {
        this.stateStore.setFlag(CheckIds.CheckKind.HOOK, flag);
    }
}
