package com.v3d.equalcore.external;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.bootstrap.EQConnectionCallbacks;
import com.v3d.equalcore.external.bootstrap.EQualOneApiClient;

/**
 * Connects to the core on each received broadcast and forwards the intent once connected or disconnected
 */
public abstract class EQBroadcastReceiver extends BroadcastReceiver {

    /**
     * Each broadcast builds its own client. The two hooks are never called from here, only from
     * its callbacks, and they get the context and intent captured by this call.
     */
    @Override
    public void onReceive(final Context context, final Intent pIntent) {
        final EQualOneApiClient vClient = new EQualOneApiClient.Builder(context.getApplicationContext()).addCallback(new EQConnectionCallbacks() {
            @Override
            public void onConnected() {
                EQLog.v("OREO","onConnected()");
                onReceiveConnected(context, pIntent);
            }

            @Override
            public void onDisconnected(int pCode) {
                EQLog.v("OREO","onDisconnected()");
                onReceiveDisconnected(context, pIntent);
            }
        }).build();
        EQLog.v("OREO","connectBroadcast()"+pIntent.getAction());
        // onReceive returns right after connect(). Any work the hooks do depends on the core
        // reporting a connection state.
        vClient.connect();
    }

    /**
     * Called when core is ready
     * @param context current context
     * @param pIntent current intent
     */
    protected abstract void onReceiveConnected(Context context, Intent pIntent);

    /**
     * Called when core is disconnected
     * @param context current context
     * @param pIntent current intent
     */
    protected abstract void onReceiveDisconnected(Context context, Intent pIntent);
}
