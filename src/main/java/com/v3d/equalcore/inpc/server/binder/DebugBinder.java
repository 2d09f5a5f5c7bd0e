/*
 * Exposes the debug logging manager to other processes through an IDebugManager binder stub.
 * Synchronous queries (log size, level, enabled flag) and commands (clear logs, deactivate
 * protection) forward directly to the LogApi fetched from EQKernelApi. The two asynchronous
 * operations, sending the data spooler and sending logs, each install a listener on the manager.
 * That listener translates the manager's outcomes into calls on the client's AIDL callback. Every
 * callback delivery failure is logged as a warning and dropped.
 */
package com.v3d.equalcore.inpc.server.binder;

import android.os.RemoteException;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.inpc.server.BaseProxy;
import com.v3d.equalcore.internal.EQKernelApi;
import com.v3d.equalcore.internal.api.LogApi;
import com.v3d.equalcore.internal.debug.LogFileEvent;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.exception.ParcelableEQError;
import com.v3d.equalcore.internal.spooler.SpoolSendResultListener;
import com.v3d.equalcore.aidl.debug.IDebugLoggerCallback;
import com.v3d.equalcore.aidl.debug.IDebugManager;
import com.v3d.equalcore.aidl.debug.ISendLogsCallback;

public class DebugBinder extends BaseProxy {

    public DebugBinder() {
        delegate = new IDebugManager.Stub() {

            @Override
            public void sendDataSpooler(final ISendLogsCallback callback) {

                // The listener is passed to setLogWriter rather than called here, so its methods
                // run whenever the manager reports the spool send result; functional and technical
                // errors both become callback.onError.
                SpoolSendResultListener resultListener = new SpoolSendResultListener() {
                    @Override
                    public void onFunctionalError(EQFunctionalException exception) {
                        try {
                            callback.onError(
                                    new ParcelableEQError(exception)
                            );
                        } catch (RemoteException e) {
                            // A RemoteException from the client callback is only logged at warning
                            // level, so a departed client does not throw back into the manager.
                            EQLog.w("ProxyBinder", e.getMessage());
                        }
                    }

                    @Override
                    public void onNoDataToSend() {
                        try {
                            // onNoDataToSend is a separate outcome from onSuccess, letting the
                            // client tell an empty spool apart from a completed send.
                            callback.onNoDataToSend();
                        } catch (RemoteException e) {
                            EQLog.w("ProxyBinder", e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess() {
                        try {
                            callback.onSuccess();
                        } catch (RemoteException e) {
                            EQLog.w("ProxyBinder", e.getMessage());
                        }
                    }

                    @Override
                    public void onTechnicalError(EQTechnicalException exception) {
                        try {
                            callback.onError(
                                    new ParcelableEQError(exception)
                            );
                        } catch (RemoteException e) {
                            EQLog.w("ProxyBinder", e.getMessage());
                        }
                    }
                };

                getDebugManager().setLogWriter(resultListener);
            }

            @Override
            public void clearLogs() {
                getDebugManager().clearLogs();
            }

            @Override
            public void deactivateProtection() {
                getDebugManager().deactivateProtection();
            }

            @Override
            public long getLogSize() {
                // -1 is what callers get when the manager throws EQTechnicalException, because
                // that checked exception is caught and not passed over the binder; callers must
                // read -1 as size unavailable rather than as a length.
                long size = -1L;
                try {
                    size = getDebugManager().getLogSize();
                } catch (EQTechnicalException exception) {
                    EQLog.w("ProxyBinder", exception.getMessage());
                }
                return size;
            }

            @Override
            public int getLogsLevel() {
                return getDebugManager().getLogsLevel();
            }

            @Override
            public boolean isLogEnabled() {
                return getDebugManager().isLogEnabled();
            }

            @Override
            public void sendLogs(final IDebugLoggerCallback callback) {
                // Cancellation arrives as an EQFunctionalException and failure as an
                // EQTechnicalException, but both are reported through the same callback.onError,
                // so the client sees a cancel and an error alike.
                LogFileEvent resultListener = new LogFileEvent() {

                    @Override
                    public void onCancelled(EQFunctionalException exception) {
                        try {
                            callback.onError(
                                    new ParcelableEQError(exception)
                            );
                        } catch (RemoteException e) {
                            EQLog.w("ProxyBinder", e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess() {
                        try {
                            callback.onSuccess();
                        } catch (RemoteException e) {
                            EQLog.w("ProxyBinder", e.getMessage());
                        }
                    }

                    @Override
                    public void onError(EQTechnicalException exception) {
                        try {
                            callback.onError(
                                    new ParcelableEQError(exception)
                            );
                        } catch (RemoteException e) {
                            EQLog.w("ProxyBinder", e.getMessage());
                        }
                    }
                };
                // sendLogs has no return value; the outcome reaches the client only when the
                // manager invokes the listener installed here.
                getDebugManager().setDebugLogger(resultListener);
            }
        };
    }

    @Override
    protected Object createDelegate() {
        // Returns the stub built in the constructor, so every request for a delegate gets the same
        // instance.
        return delegate;
    }

    private LogApi getDebugManager() {
        // Looked up by key on each call; the cast requires that whatever is registered under
        // debug_manager implements LogApi, otherwise a ClassCastException reaches the caller.
        return (LogApi) EQKernelApi.getManager("debug_manager");
    }
}
