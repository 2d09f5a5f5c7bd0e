package com.v3d.equalcore.inpc.server;

import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.EQKernelApi;
import com.v3d.equalcore.internal.SafeService;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;

/**
 * EQualOne Service that publish binders to external clients
 * It returns the right binder according to the provided action.
 *
 */
public class EQualOneService extends SafeService {

    /**
     * Runs once the customer configuration is available. Building the factory here also
     * initializes the kernel context, so it is ready before any onBind asks for a binder.
     */
    @Override
    public void onConfigurationReady(@NonNull DefaultConfig configuration) {

        EQLog.v("V3D-EQ-SERVICE", "Service onCreate");
        /*
         * Starts PRIOR to binding to ensure that all components are created when a
         * binder is being requested.
         */
        ProxyBinderFactory.getInstance(this.getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {

        EQLog.v("V3D-EQ-SERVICE", "onBind() : " + intent.getAction() +
                "Thread Name " + Thread.currentThread().getName() + " (" + Thread.currentThread().getId() + ")");
        String binderId;

        binderId = intent.getAction();

        // The intent action is the binder ID. An unknown action makes createProxy throw
        // UnsupportedOperationException, and a null action fails in its string switch with
        // NullPointerException.
        return (IBinder) ProxyBinderFactory.getInstance(getApplicationContext()).getBinder(binderId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EQLog.v("V3D-EQ-SERVICE", "Service onDestroy");
        // Drops the factory instance and its cached proxies.
        ProxyBinderFactory.reset();
        // The factory is reset first, so a later getInstance builds a fresh one. The process is
        // killed only when the kernel state reads 0.
        if (EQKernelApi.getKernelState() == 0) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        EQLog.v("V3D-EQ-SERVICE", "Service onUnbind");
        return super.onUnbind(intent);
    }
}
