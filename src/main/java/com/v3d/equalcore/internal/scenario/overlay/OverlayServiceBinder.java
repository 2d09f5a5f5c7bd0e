package com.v3d.equalcore.internal.scenario.overlay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.internal.configuration.model.scenario.step.BaseStepConfig;

/**
 * Connect to an OverlayStepService
 * @see OverlayStepService
 */
public class OverlayServiceBinder {
    // Service request constants definition

    /** Extra key holding the service type at binding. */
    public static final String SERVICE_KEY = "SERVICE_KEY-BINDER";

    /** Notify service that clients want start run step */
    public static final int MSG_START = 0x1;
    /** Notify service that clients want stop run step */
    public static final int MSG_STOP = 0x2;
    /** Notify client step result available */
    public static final int MSG_FINISH = 0xC8; // 200
    /** Notify client step is running */
    public static final int MSG_STEP_PROGRESS = 0x12C; // 300

    @NonNull
    private final Context context;
    @NonNull
    private final BaseStepConfig config;

    /**
     * Messenger used by service to communicate with the client
     */
    @NonNull
    private final Messenger replyMessenger;

    /**
     * Messenger used by the client to communicate with the service
     */
    @Nullable
    private Messenger serviceMessenger = null;

    // Class for interacting with the main interface of the service.
    @NonNull
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We are connected with OverlayStepService so this.serviceMessenger can be used to communicate with the service
            serviceMessenger = new Messenger(service);
            // START is sent as soon as the connection is up, carrying the step config. replyTo
            // lets the service send progress and finish back.
            Message msg = Message.obtain(null, OverlayServiceBinder.MSG_START, config);
            msg.replyTo = replyMessenger;
            try {
                serviceMessenger.send(msg);
            } catch (android.os.RemoteException e) {
                EQLog.w("OVERLAY-BINDER", e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Android calls this when the service's process is lost, not on unbindService.
            serviceMessenger = null;
        }
    };

    public OverlayServiceBinder(@NonNull Context context, @NonNull OverlayProgressHandler handler, @NonNull BaseStepConfig config) {
        // Replies are processed on the looper of the given OverlayProgressHandler.
        this.context = context;
        // Pass message handler provided in step executor to the service
        this.replyMessenger = new Messenger(handler);
        this.config = config;
    }

    /**
     * Bind this client to an OverlayStepService implementation.
     */
    public boolean bindToService(@NonNull EQService serviceType) {
        // Add service type in extra for service binding
        Intent intent = new Intent(context, OverlayStepService.class);
        // EQService travels as a Serializable extra, and OverlayStepService.onBind reads it under
        // the same key.
        intent.putExtra(SERVICE_KEY, serviceType);
        // BIND_AUTO_CREATE creates the service if needed. When this returns false, no connection
        // happens and START is never sent.
        return context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbind this client to OverlayStepService provider.
     * Messages between client and service will be loss
     */
    public void unbindFromService() {
        try {
            // unbindService throws IllegalArgumentException for a connection that is not bound, so
            // calling this twice is harmless.
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            // ignored if the service was never bound
        }
    }
}
