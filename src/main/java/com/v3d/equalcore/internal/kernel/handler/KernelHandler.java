/*
 * Turns kernel request codes arriving on the kernel's looper into Kernel calls, one message at a
 * time in the order they arrive.
 */
package com.v3d.equalcore.internal.kernel.handler;

import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.config.ConfigUpdateListener2;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.kernel.core.Kernel;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.utils.WeakReferenceHandler;

/**
 * Runs the kernel's requests on its worker thread: 50 init, 100 start, 300 stop (event in obj),
 * 400 restart, 500 and 600 a configuration update reported to the listener in obj.
 */
public class KernelHandler extends WeakReferenceHandler<Kernel> {

    public KernelHandler(@NonNull Kernel kernel, @NonNull Looper looper) {
        super(kernel, looper);
    }

    @Override
    protected void dispatchMessage(@NonNull Kernel kernel, Message msg) {
        // msg.obj must match the code: an EQKpiEvents for 300 and a ConfigUpdateListener2 for 500
        // and 600; anything else makes the cast throw ClassCastException.
        switch (msg.what) {
            case 50:
                kernel.initKernel();
                break;
            case 100:
                kernel.onReleaseRequested();
                break;
            case 300:
                kernel.onKpiStarted((EQKpiEvents) msg.obj);
                break;
            case 400:
                kernel.restart();
                break;
            case 500:
            case 600:
                ConfigUpdateListener2 listener = (ConfigUpdateListener2) msg.obj;
                ManagerRegistry registry = kernel.getCustomerState();
                if (registry != null) {
                    // Both 500 and 600 pass false here, so the two codes behave identically.
                    registry.getUpdateConfigurationManager().updateConfiguration(false, listener);
                } else {
                    // With no registry, the listener is told through onTechnicalError instead, so
                    // msg.obj must not be null for 500 and 600.
                    listener.onTechnicalError(new EQTechnicalException(6000, "Kernel is not initialized"));
                }
                break;
            default:
                // Unknown codes are only logged, so a new code needs its own case above.
                EQLog.w("Kernel", "Unknown kernel message " + msg.what);
        }
    }
}
