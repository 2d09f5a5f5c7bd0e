/*
 * Base receiver that makes every subclass start from an initialised library. Its final onReceive
 * sets up SafeModeManager with a fresh DefaultConfig, hands the context to KernelRegistry, and
 * only then calls onReceiveProtected.
 */
package com.v3d.equalcore.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.kernel.core.KernelRegistry;
import com.v3d.equalcore.internal.utils.safemode.SafeModeManager;

public abstract class SafeModeReceiver extends BroadcastReceiver {


    /**
     * protected entry point. Any abstract class should never change onReceive to make sure we always init properly
     * @param context the context
     * @param intent the intent
     */
    public abstract void onReceiveProtected(Context context, Intent intent);

    @Override
    public final void onReceive(Context pContext, Intent pIntent) {

        //init safe mode manager
        SafeModeManager.init(pContext, new DefaultConfig(pContext));

        //Init context for the library
        KernelRegistry.initContext(pContext);

        // Subclass code always runs last, after both initialisations.
        onReceiveProtected(pContext, pIntent);


    }


}
