/*
 * Probes for a static method, loaded by reflection, that takes a Context and a TalsecConfig. It
 * calls that method with a null config. A call that completes queues a pending event and marks the
 * ScanResult2 as failed, and the result is reported under the debug id by the inherited
 * reportResult.
 */
package com.zallador.talsec.security;

import android.content.Context;

import com.zallador.talsec_security.security.api.TalsecConfig;

/**
 * Reflectively invokes a static method taking a Context and a TalsecConfig
 * and reports when the call succeeds.
 */
public class TalsecConfigCheck extends AbstractConfigCheck {

    public TalsecConfigCheck(EventReporter reporter, ConfigProvider configProvider) {
        super(reporter, configProvider);
    }

    @Override
    public void execute(Context context) {
        runConfigCheck(context);
    }

    private ScanResult2 evaluateConfig(Context context) {
        var invoked = invokeConfig(context);
        // A successful invocation gives false as the first argument. For example, a missing class
        // gives ScanResult2(true, true, true).
        return new ScanResult2(
                !invoked,
                true,
                true
        );
    }

    public final boolean invokeConfig(Context context) {
        try {
            var targetClass = Class.forName(StringDecoder.decode(""));
            var targetMethod = targetClass.getMethod(
                    StringDecoder.decode(StringDecoder.hexToBytes("")),
                    Context.class,
                    TalsecConfig.class
            );
            // The receiver is null because the method is looked up as static, and the config
            // argument is passed as null.
            targetMethod.invoke(null, context, null);
            addPendingEvent(
                    StringDecoder.decode(StringDecoder.hexToBytes("")),
                    StringDecoder.decode(StringDecoder.hexToBytes(""))
            );
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public void runConfigCheck(Context context) {
        super.reportResult(this.evaluate(() -> evaluateConfig(context)));
    }

    @Override
    public boolean isRuntimeCheck() {
        return false;
    }
}
