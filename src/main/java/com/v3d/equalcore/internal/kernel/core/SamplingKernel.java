/*
 * Sampling-mode Kernel whose handler callbacks start and stop services through kernelCore and
 * report a status and a lifecycle callback.
 */
package com.v3d.equalcore.internal.kernel.core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.v3d.equalcore.inpc.server.BroadcastSender;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.kernel.KernelMode;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.utils.safemode.SafeModeManager;

/**
 * Kernel of the SAMPLING mode: it starts and stops the managers' services and reports its
 * lifecycle, without the full kernel's receivers, notification and boot KPIs.
 */
public class SamplingKernel extends Kernel {

    public SamplingKernel(@NonNull Context context, @NonNull DefaultConfig customerConfig, @NonNull SafeModeManager safeModeManager) {
        super(context, customerConfig, safeModeManager, new BroadcastSender(customerConfig), KernelMode.SAMPLING);
    }

    @Override
    public synchronized void onReleaseRequested() {
        // Without a kernelCore nothing starts: the status stays as it was and no callback fires.
        if (kernelCore != null) {
            kernelCore.startServices();
            setStatus(40);
            if (lifecycleCallbacks != null) {
                lifecycleCallbacks.onStarted();
            }
        }
    }

    @Override
    public void onKpiStarted(EQKpiEvents event) {
        if (kernelCore != null) {
            kernelCore.stopServices(event);
        }
        // The status and onStopped are reported even when kernelCore is null, unlike on the start
        // path.
        setStatus(20);
        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.onStopped(1);
        }
    }

    @Override
    protected void onKpiStopped(EQKpiEvents event) {
        // Stops the services only, with no status change or callback, unlike onKpiStarted.
        if (kernelCore != null) {
            kernelCore.stopServices(event);
        }
    }
}
