/*
 * Client side of the bound core service. After receiveBinder stores the remote CoreApi proxy,
 * every other method calls it through callRemoteMethod under the "EQCORE" tag. Lifecycle events
 * come back through a callback stub that setLifecycleCallbacks registers. DqaId results come back
 * through a stub that acceptEula registers. The pending DqaId listener is held in a field so a
 * disconnect can report a failure to it. After any terminal event, that field is reset to a shared
 * no-op listener.
 */
package com.v3d.equalcore.inpc.client.endpoint;

import android.app.Notification;
import android.content.Context;
import android.os.IBinder;

import com.v3d.equalcore.external.EQCoreLifecycleCallbacks;
import com.v3d.equalcore.external.EQDqaIdListener;
import com.v3d.equalcore.external.exception.EQError;
import com.v3d.equalcore.internal.exception.ParcelableEQError;
import com.v3d.equalcore.aidl.CoreApi;
import com.v3d.equalcore.aidl.CoreLifecycleCallbacks;
import com.v3d.equalcore.aidl.DqaIdCallback;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.service.connector.BoundServiceConnector;

import java.util.concurrent.Callable;

/**
 * Client endpoint for the core API service.
 */
public class CoreApiEndpoint extends BoundServiceConnector {

    /**
     * A shared do-nothing listener used whenever no DqaId request is pending. It lets
     * onServiceDisconnected call the field without a null check.
     */
    private static EQDqaIdListener noOpDqaIdListener = new EQDqaIdListener() {
        @Override
        public void onDqaIdAccepted() {
        }

        @Override
        public void onError(EQError error) {

        }

        @Override
        public void onCouponSuccess() {

        }

        @Override
        public void onCouponFailed(EQError error) {

        }
    };

    private final Notification notification;
    private final boolean foreground;
    private CoreApi coreService;

    private EQCoreLifecycleCallbacks lifecycleCallbacks;

    /**
     * Holds the listener of the latest acceptEula call until a terminal callback or a disconnect
     * resets it.
     */
    private EQDqaIdListener dqaIdListener = noOpDqaIdListener;

    public CoreApiEndpoint(Context context, SessionFactory factory, ClientRegistry clientRegistry, boolean fg, Notification notification) {
        super(context, factory, clientRegistry);
        this.foreground = fg;
        this.notification = notification;
    }

    @Override
    public String getServiceAction() {
        // Names the service action this connector binds to.
        return "CORE_API";
    }

    public Integer getStatus() {
        // coreService is set only in receiveBinder, so this call relies on the binder having been
        // received. The trailing 0 goes to callRemoteMethod in the same slot where other calls
        // here pass false, -1L or null, matching each return type.
        return callRemoteMethod("EQCORE", "GET_STATUS",
                new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        return coreService.getStatus();
                    }
                }, 0);
    }

    @Override
    protected void onServiceDisconnected() {
        // Reports error 6004 to the pending listener, then resets the field so a second disconnect
        // does not report again. Without a pending request this reaches the no-op listener.
        dqaIdListener.onError(new ParcelableEQError(6004, "Server has died"));
        dqaIdListener = noOpDqaIdListener;
    }

    @Override
    public void receiveBinder(IBinder binder) {
        // This proxy is the only route to the remote service, and each remote call in this class
        // dereferences it.
        coreService = CoreApi.Stub.asInterface(binder);
    }

    public void setLifecycleCallbacks(final EQCoreLifecycleCallbacks callbacks) {
        // The stub below reads this field each time a callback arrives, not a captured copy. A
        // later call to this method therefore redirects events from every stub registered earlier.
        lifecycleCallbacks = callbacks;
        final CoreLifecycleCallbacks.Stub coreCallbacks = new CoreLifecycleCallbacks.Stub() {

            @Override
            public void onInitialized() {
                CoreApiEndpoint.this.lifecycleCallbacks.onInitialized();
            }

            @Override
            public void onReleased() {
                CoreApiEndpoint.this.lifecycleCallbacks.onReleased();
            }

            @Override
            public void onStarted() {
                CoreApiEndpoint.this.lifecycleCallbacks.onStarted();
            }

            @Override
            public void onStartedSafeMode() {
                CoreApiEndpoint.this.lifecycleCallbacks.onStartedSafeMode();
            }

            @Override
            public void onStopped(int reason) {
                CoreApiEndpoint.this.lifecycleCallbacks.onStopped(reason);
            }
        };

        callRemoteMethod("EQCORE", "INIT",
                new Callable() {
                    @Override
                    public Object call() throws Exception {
                        // The foreground flag and notification, fixed in the constructor, choose
                        // between the two registration calls. The notification is passed only on
                        // the foreground path.
                        if (foreground) {
                            coreService.registerCallbackWithNotification(coreCallbacks, notification);
                        } else {
                            coreService.registerCallback(coreCallbacks);
                        }
                        return null;
                    }
                });
    }

    public void acceptEula(final String dqaId, final EQDqaIdListener listener) {
        // The field is set before the remote call so that a disconnect before any reply still
        // reports to this listener.
        dqaIdListener = listener;
        callRemoteMethod("EQCORE", "ACCEPT_EULA",
                new Callable() {
                    @Override
                    public Object call() throws Exception {
                        coreService.registerListener(dqaId, new DqaIdCallback.Stub() {
                            @Override
                            public void onDqaIdAccepted() {
                                // The field is reset before forwarding, whether or not it still
                                // holds this listener. The callback always reports to the captured
                                // listener.
                                dqaIdListener = noOpDqaIdListener;
                                listener.onDqaIdAccepted();
                            }

                            @Override
                            public void onError(EQError error) {
                                dqaIdListener = noOpDqaIdListener;
                                listener.onError(error);
                            }
                        });
                        return null;
                    }
                });
    }

    /**
     * Launch EqualCore.
     */
    public boolean start() {
        // The result is whatever isActive reports from the remote service. False is passed in the
        // same slot as the other calls' defaults.
        return callRemoteMethod("EQCORE", "START",
                new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return coreService.isActive();
                    }
                }, false);
    }
}
