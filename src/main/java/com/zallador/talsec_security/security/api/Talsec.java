package com.zallador.talsec_security.security.api;

import android.content.Context;

import com.zallador.talsec.security.MessageResolver;
import com.zallador.talsec.security.SecurityCore;

/**
 * Main public API of the product.
 */
public final class Talsec extends TalsecBridge {

    /**
     * Starts the monitoring using the shared {@link SecurityCore} instance.
     *
     * @param applicationContext application context
     * @param config {@link TalsecConfig}
     */
    public static void start(Context applicationContext, TalsecConfig config) {
        if (applicationContext == null) {
            throw new IllegalArgumentException(MessageResolver.resolve(""));
        }

        if (securityCore == null && config == null) {
            throw new IllegalArgumentException(MessageResolver.resolve(""));
        }

        securityCore = SecurityCore.getInstance(applicationContext, config);
    }

    /**
     * Stops the monitoring, invokes stop method on
     * {@link SecurityCore} and clears its shared instance.
     *
     */
    public static void stop() {
        if (securityCore == null) {
            return;
        }

        securityCore.stop();
        securityCore = null;
        SecurityCore.instance = null;
    }
}
