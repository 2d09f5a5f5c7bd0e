/*
 * Turns a broadcast carrying an EQBootFlag name into a boot KPI handed to KpiDispatcher, provided
 * the full kernel is in the required status and has a customer state. Bad input or an unavailable
 * kernel ends the call silently.
 */
package com.v3d.equalcore.internal.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.enums.EQBootFlag;
import com.v3d.equalcore.internal.kernel.KernelMode;
import com.v3d.equalcore.internal.kernel.core.Kernel;
import com.v3d.equalcore.internal.kernel.core.KernelRegistry;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;

/**
 * Receives boot message broadcasts and sends a boot KPI for the given {@link EQBootFlag}.
 */
public class EQBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EQLog.v("V3D-EQ-BOOTMESSAGE-BR", "onReceive Boot Message Broadcast");
        String flagStr = intent.getStringExtra("EXTRA_BOOTMESSAGE_FLAG");
        // Broadcasts without the extra are ignored.
        if (flagStr == null) {
            return;
        }

        try {
            // valueOf needs the exact enum constant name; any other string throws
            // IllegalArgumentException, which the catch below swallows.
            EQBootFlag flag = EQBootFlag.valueOf(flagStr);
            // If getKernel returns null, the NullPointerException from the next line is swallowed
            // by the catch, so no KPI is sent and nothing is logged.
            Kernel kernel = KernelRegistry.getInstance().getKernel(KernelMode.FULL);
            ManagerRegistry state = kernel.getCustomerState();
            // the boot message is only sent while the full kernel reports status 40
            if (kernel.getStatus() != 40 || state == null) {
                return;
            }
            Bundle bundle = new Bundle();
            // Marks the envelope as not a result, the same way LocationBootTask does.
            bundle.putSerializable("isResult", false);
            KpiDispatcher.finalizeTask(new ResultEnvelope(EQKpiBuilder.getInstance()
                    .createBootKpi(flag, state.getProviderManager()), bundle), state);
            EQLog.v("V3D-EQ-BOOTMESSAGE-BR", "generate boot message (" + flag.getCode() + ")");
        } catch (IllegalArgumentException | NullPointerException ignored) {
            // Nothing to do
        }
    }
}
