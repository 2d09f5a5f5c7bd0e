/*
 * Exposes the core lifecycle as a binder. The constructor builds one CoreApi.Stub and stores it in
 * delegate, and createDelegate returns that same instance, so every resolve() hands out one shared
 * stub. Each remote method logs and forwards to static EQKernelApi calls. The two registration
 * methods wrap the client's remote CoreLifecycleCallbacks in a local EQCoreLifecycleCallbacks
 * adapter. Each adapter method forwards one event to the client and logs, rather than rethrows, a
 * RemoteException, so a client that has gone away cannot throw back into the kernel.
 * registerListener applies the same pattern to licence acceptance.
 */
package com.v3d.equalcore.inpc.server;

import android.app.Notification;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.Nullable;

import com.v3d.equalcore.aidl.CoreApi;
import com.v3d.equalcore.aidl.CoreLifecycleCallbacks;
import com.v3d.equalcore.aidl.DqaIdCallback;
import com.v3d.equalcore.external.EQCoreLifecycleCallbacks;
import com.v3d.equalcore.internal.EQKernelApi;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.exception.ParcelableEQError;
import com.v3d.equalcore.internal.license.LicenseCallback;
import com.v3d.equalcore.internal.provider.EQKpiEvents;

public class CoreApiProxy extends BaseProxy {

    /**
     * Package-private, so only code in this package, such as the factory's createProxy, can build
     * it.
     */
    CoreApiProxy() {
        // Created once per proxy instance; later resolve() calls reuse this stub instead of making
        // new ones.
        delegate = new CoreApi.Stub() {

            // Initializes DQA backend
            @Override
            public void registerCallback(final CoreLifecycleCallbacks callback) {

                Log.d("ProxyBinder", "got call on init()");

                // Adapter from the kernel's local callback interface to the client's remote one.
                // Every method catches RemoteException, so a failed remote call ends the delivery
                // of that one event only.
                EQCoreLifecycleCallbacks callbacks = new EQCoreLifecycleCallbacks() {

                    @Override
                    public void onInitialized() {
                        Log.v("ProxyBinder", "onInitialized()");
                        try {
                            callback.onInitialized();
                        } catch (RemoteException ex) {
                            // If ex.getMessage() is null, concatenating "" turns it into the text
                            // "null", so a String is always logged.
                            Log.d("ProxyBinder", ex.getMessage() + "");
                        }
                    }

                    @Override
                    public void onStarted() {
                        Log.v("ProxyBinder", "onStarted()");
                        try {
                            callback.onStarted();
                        } catch (RemoteException ex) {
                            Log.d("ProxyBinder", ex.getMessage() + "");
                        }
                    }

                    @Override
                    public void onStopped(int error) {
                        Log.v("ProxyBinder", "onStopped()");
                        try {
                            callback.onStopped(error);
                        } catch (RemoteException ex) {
                            Log.d("ProxyBinder", ex.getMessage() + "");
                        }
                    }

                    @Override
                    public void onReleased() {
                        Log.v("ProxyBinder", "onReleased()");
                        try {
                            callback.onReleased();
                        } catch (RemoteException ex) {
                            Log.d("ProxyBinder", ex.getMessage() + "");
                        }
                    }

                    @Override
                    public void onStartedSafeMode() {
                        Log.v("ProxyBinder", "onStartedSafeMode()");
                        try {
                            callback.onStartedSafeMode();
                        } catch (RemoteException ex) {
                            Log.d("ProxyBinder", ex.getMessage() + "");
                        }
                    }
                };

                // Both calls receive the same adapter instance, so the client sees a single set of
                // forwarded callbacks.
                EQKernelApi.initWithCallbacks(callbacks);
                EQKernelApi.setCallbacks(callbacks);
            }

            @Override
            public void registerCallbackWithNotification(final CoreLifecycleCallbacks callback, @Nullable Notification notification) {
                Log.d("ProxyBinder", "got call on initForeground()");

                EQCoreLifecycleCallbacks callbacks = new EQCoreLifecycleCallbacks() {

                    @Override
                    public void onInitialized() {
                        Log.v("ProxyBinder", "onInitialized()");
                        try {
                            callback.onInitialized();
                        } catch (RemoteException ex) {
                            Log.d("ProxyBinder", ex.getMessage() + "");
                        }
                    }

                    @Override
                    public void onStarted() {
                        Log.v("ProxyBinder", "onStarted()");
                        try {
                            callback.onStarted();
                        } catch (RemoteException ex) {
                            Log.d("ProxyBinder", ex.getMessage() + "");
                        }
                    }

                    @Override
                    public void onStopped(int error) {
                        Log.v("ProxyBinder", "onStopped()");
                        try {
                            callback.onStopped(error);
                        } catch (RemoteException ex) {
                            Log.d("ProxyBinder", ex.getMessage() + "");
                        }
                    }

                    @Override
                    public void onReleased() {
                        Log.v("ProxyBinder", "onReleased()");
                        try {
                            callback.onReleased();
                        } catch (RemoteException ex) {
                            Log.d("ProxyBinder", ex.getMessage() + "");
                        }
                    }

                    @Override
                    public void onStartedSafeMode() {
                        Log.v("ProxyBinder", "onStartedSafeMode()");
                        try {
                            callback.onStartedSafeMode();
                        } catch (RemoteException ex) {
                            Log.d("ProxyBinder", ex.getMessage() + "");
                        }
                    }
                };

                EQKernelApi.initWithNotification(callbacks, notification);
                EQKernelApi.setCallbacks(callbacks);
            }

            // Starts DQA
            @Override
            public boolean isActive() {
                Log.d("ProxyBinder", "got call on  start()");
                // Calls EQKernelApi.start() and returns its boolean result, as the log text
                // indicates.
                return EQKernelApi.start();
            }

            /**
             * Stops DQA backend
             */
            @Override
            public boolean stop() {
                Log.d("ProxyBinder", "got call on  stop()");
                // Stops the kernel and passes DQA_STOPPED_OR_KILLED as the event recorded for the
                // stop. Returns the kernel's boolean result.
                return EQKernelApi.stopWithEvent(EQKpiEvents.DQA_STOPPED_OR_KILLED);
            }

            // Releases DQA resources
            @Override
            public void release() {
                Log.d("ProxyBinder", "got call on  release()");
                EQKernelApi.release();
            }

            // Get DQA Sub Api state
            @Override
            public int getStatus() {
                Log.d("ProxyBinder", "got call on  getStatus()");
                // Returns the kernel state integer unchanged, with no mapping on this side.
                return EQKernelApi.getKernelState();
            }

            @Override
            public void registerListener(String application, final DqaIdCallback applicationListenerInterface) {

                // Passes the application identifier to acceptCgu. The LicenseCallback below turns
                // its three outcomes into calls on the client's DqaIdCallback.
                EQKernelApi.acceptCgu(application, new LicenseCallback() {

                    @Override
                    public void onFunctionalError(EQFunctionalException ex) {
                        try {
                            // Functional and technical errors are both wrapped in
                            // ParcelableEQError and reported through the same onError method, so
                            // the client cannot tell them apart by method.
                            applicationListenerInterface.onError(new ParcelableEQError(ex));
                        } catch (RemoteException e) {
                            Log.d("ProxyBinder", e.getMessage() + "");
                        }
                    }

                    @Override
                    public void onDqaIdAccepted() {
                        try {
                            applicationListenerInterface.onDqaIdAccepted();
                        } catch (RemoteException e) {
                            Log.d("ProxyBinder", e.getMessage() + "");
                        }
                    }

                    @Override
                    public void onTechnicalError(EQTechnicalException ex) {
                        try {
                            applicationListenerInterface.onError(new ParcelableEQError(ex));
                        } catch (RemoteException e) {
                            Log.d("ProxyBinder", e.getMessage() + "");
                        }
                    }
                });
            }
        };
    }

    @Override
    protected Object createDelegate() {
        return delegate;
    }
}
