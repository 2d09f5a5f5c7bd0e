/*
 * Base for debugger checks. A subclass produces a ScanResult2, and reportResult stores whether any
 * flag is missing under the DEBUGGER kind in the shared StateStore. It then logs the outcome with
 * its duration, sends pending events when a flag is missing, and passes a threat to the
 * ConfigProvider. Whether the check is enabled follows the configured debugger level through
 * isAboveThreshold.
 */
package com.zallador.talsec.security;

public abstract class AbstractDetector extends ReportingCheck {
    public static final String TAG2 = StringDecoder.decode("");
    public final StateStore stateStore;
    public final ConfigProvider configProvider;

    @Override // com.zallador.talsec.security.SecurityCheck
    public boolean isRuntimeCheck() {
        return true;
    }

    public AbstractDetector(EventReporter eventReporter, StateStore stateStore, ConfigProvider configProvider) {
        super(eventReporter);
        this.stateStore = stateStore;
        this.configProvider = configProvider;
    }

    public void reportResult(ScanResult2 scanResult2) {
        // The stored flag is hasMissingFlag, not isThreat as in the environment and hook bases, so
        // any false flag in the result marks the DEBUGGER state.
        storeFlag(scanResult2.hasMissingFlag());
        logResult(StringDecoder.decode(""), scanResult2);
        if (scanResult2.hasMissingFlag()) {
            reportOrFlush(StringDecoder.xorDecode(StringDecoder.hexToBytes("")), this.configProvider.getConfig().getDebuggerLevel());
        }
        if (scanResult2.isThreat()) {
            this.configProvider.handleThreat(this.configProvider.getConfig().getDebuggerLevel(), StringDecoder.xorDecode(StringDecoder.hexToBytes("")));
        }
    }

    @Override // com.zallador.talsec.security.SecurityCheck
    public boolean isEnabled() {
        return isAboveThreshold(this.configProvider.getConfig().getDebuggerLevel());
    }

    public void logDetection(String str) {
        super.addPendingEvent(str, StringDecoder.decode(""));
    }

    public final void storeFlag(boolean flag) {
        this.stateStore.setFlag(CheckIds.CheckKind.DEBUGGER, flag);
    }
}
