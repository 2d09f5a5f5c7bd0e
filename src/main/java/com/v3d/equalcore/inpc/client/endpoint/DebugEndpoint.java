/*
 * Client side of the bound debug service. Once receiveBinder stores the remote IDebugManager
 * proxy, each method calls it through callRemoteMethod under the "DEBUG_MANAGER" tag. The two send
 * operations register callback stubs that report to the caller's listener. Each send operation
 * also keeps that listener in a field so onServiceDisconnected can report a failure to it. The
 * field is cleared back to a shared no-op listener only if it still holds the same listener. That
 * way a finished older request never wipes out a newer pending one.
 */
package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;
import android.os.IBinder;

import com.v3d.equalcore.external.exception.EQError;
import com.v3d.equalcore.external.manager.debug.EQDataSpoolerListener;
import com.v3d.equalcore.external.manager.debug.EQLogListener;
import com.v3d.equalcore.internal.exception.ParcelableEQError;
import com.v3d.equalcore.aidl.debug.ISendLogsCallback;
import com.v3d.equalcore.aidl.debug.IDebugManager;
import com.v3d.equalcore.aidl.debug.IDebugLoggerCallback;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.service.connector.BoundServiceConnector;

import java.util.concurrent.Callable;

/**
 * Client endpoint for the debug service (logs and data spooler).
 */
public class DebugEndpoint extends BoundServiceConnector {

    /**
     * Set only in receiveBinder. Every remote call below dereferences it.
     */
    private IDebugManager debugService;

    /**
     * A shared do-nothing log listener that stands in whenever no sendLogs request is pending.
     */
    private static EQLogListener noOpLogListener = new EQLogListener() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onFailed(EQError error) {

        }
    };

    /**
     * A shared do-nothing spooler listener that plays the same role for sendDataSpooler.
     */
    private static EQDataSpoolerListener noOpSpoolerListener = new EQDataSpoolerListener() {

        @Override
        public void onNoDataToSend() {

        }

        @Override
        public void onSuccess() {

        }

        @Override
        public void onFailed(EQError error) {

        }
    };

    /**
     * Each pending-listener field starts as its no-op listener, so onServiceDisconnected can
     * always call both without null checks.
     */
    private EQLogListener logListener = noOpLogListener;
    private EQDataSpoolerListener spoolerListener = noOpSpoolerListener;

    public DebugEndpoint(Context context, SessionFactory sessionFactory, ClientRegistry clientRegistry) {
        super(context, sessionFactory, clientRegistry);
    }

    @Override
    public String getServiceAction() {
        // Names the service action this connector binds to. It is the same string used as the
        // manager tag in each call below.
        return "DEBUG_MANAGER";
    }

    public void clearLogs() {
        // This call returns nothing, so it uses the callRemoteMethod form without a value for the
        // trailing slot.
        callRemoteMethod("DEBUG_MANAGER", "CLEAR_LOGS",
                new Callable() {
                    @Override
                    public Object call() throws Exception {
                        debugService.clearLogs();
                        return null;
                    }
                });
    }

    public void deactivateProtection() {
        callRemoteMethod("DEBUG_MANAGER", "DEACTIVATE_PROTECTION",
                new Callable() {
                    @Override
                    public Object call() throws Exception {
                        debugService.deactivateProtection();
                        return null;
                    }
                });
    }

    public long getLogSize() {
        // -1L sits in the slot where the other getters pass their defaults. A real size from the
        // service is never negative.
        return callRemoteMethod("DEBUG_MANAGER", "GET_LOG_SIZE",
                new Callable<Long>() {
                    @Override
                    public Long call() throws Exception {
                        return debugService.getLogSize();
                    }
                }, -1L);
    }

    public int getLogsLevel() {
        // Here 0 fills that slot, matching the Integer return type.
        return callRemoteMethod("DEBUG_MANAGER", "GET_LOGS_LEVEL",
                new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        return debugService.getLogsLevel();
                    }
                }, 0);
    }

    public boolean isLogEnabled() {
        // Here false fills that slot for the Boolean result.
        return callRemoteMethod("DEBUG_MANAGER", "IS_LOG_ENABLED",
                new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return debugService.isLogEnabled();
                    }
                }, false);
    }

    @Override
    protected void onServiceDisconnected() {
        // Both pending listeners get error 6004 and are then reset, so each pending request hears
        // of the disconnect only once. When nothing is pending, the no-op listeners absorb the
        // calls.
        logListener.onFailed(new ParcelableEQError(6004, "Communication has been released"));
        logListener = noOpLogListener;
        spoolerListener.onFailed(new ParcelableEQError(6004, "Communication has been released"));
        spoolerListener = noOpSpoolerListener;
    }

    @Override
    public void receiveBinder(IBinder binder) {
        // This proxy is the only route to the remote service.
        debugService = IDebugManager.Stub.asInterface(binder);
    }

    public void sendDataSpooler(final EQDataSpoolerListener listener) {
        // This overwrites any pending spooler listener for disconnect reports. The remote
        // callback reports to the captured listener, so each request's outcome reaches its own
        // caller.
        spoolerListener = listener;
        callRemoteMethod("DEBUG_MANAGER", "SEND_DATA_SPOOLER",
                new Callable() {
                    @Override
                    public Object call() throws Exception {
                        debugService.sendDataSpooler(new ISendLogsCallback.Stub() {
                            @Override
                            public void onError(EQError error) {
                                listener.onFailed(error);
                                // The identity check keeps a newer request's listener registered
                                // for disconnect reports. For example, call A and then call B:
                                // when A's callback arrives, the field holds B, so it is left
                                // alone.
                                if (spoolerListener == listener) {
                                    spoolerListener = noOpSpoolerListener;
                                }
                            }

                            @Override
                            public void onNoDataToSend() {
                                // Same rule as onError: notify the captured listener first, then
                                // clear the field only if it is still this request's listener.
                                listener.onNoDataToSend();
                                if (spoolerListener == listener) {
                                    spoolerListener = noOpSpoolerListener;
                                }
                            }

                            @Override
                            public void onSuccess() {
                                // The success path follows the same order and identity rule.
                                listener.onSuccess();
                                if (spoolerListener == listener) {
                                    spoolerListener = noOpSpoolerListener;
                                }
                            }
                        });
                        return null;
                    }
                });
    }

    public void sendLogs(EQLogListener listener) {
        // As with sendDataSpooler, this replaces a pending log listener. The callback below
        // reports to the captured listener.
        logListener = listener;
        callRemoteMethod("DEBUG_MANAGER", "SEND_LOGS",
                new Callable() {
                    @Override
                    public Object call() throws Exception {
                        debugService.sendLogs(new IDebugLoggerCallback.Stub() {
                            @Override
                            public void onSuccess() {
                                listener.onSuccess();
                                // This uses the same identity rule as the spooler callbacks. An
                                // older log request finishing does not clear a newer pending
                                // listener.
                                if (logListener == listener) {
                                    logListener = noOpLogListener;
                                }
                            }

                            @Override
                            public void onError(EQError error) {
                                // The remote EQError is passed straight to the caller's onFailed.
                                listener.onFailed(error);
                                if (logListener == listener) {
                                    logListener = noOpLogListener;
                                }
                            }
                        });
                        return null;
                    }
                });
    }
}
