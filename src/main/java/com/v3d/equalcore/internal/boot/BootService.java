/*
 * Sends a boot KPI whenever the configured battery-protection flag differs from the value
 * persisted at the previous start. start() reads the stored flag, overwrites it with the current
 * config flag, and on a change builds an ACTIVATED or DEACTIVATED boot KPI through EQKpiBuilder
 * and saves it in the spooler taken from ManagerRegistry. When the change is an activation, it
 * also asks the spooler to send all queued KPIs, through a listener that only logs. stop() does
 * nothing, so all the work happens synchronously inside start().
 */
package com.v3d.equalcore.internal.boot;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.enums.EQBootFlag;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.kpi.base.EQBootKpi;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.criteria.GpsFlagCriteria;
import com.v3d.equalcore.internal.spooler.KpiSpooler;
import com.v3d.equalcore.internal.spooler.SpoolSendResultListener;

public class BootService extends BaseManager<GpsFlagCriteria>  {

    @NonNull
    private final ManagerRegistry kernel;

    @NonNull
    private final KpiProviderService provider;

    @NonNull
    private final SharedPreferences prefs;

    public BootService(@NonNull Context c, @NonNull GpsFlagCriteria config, @NonNull ManagerRegistry kernel, @NonNull KpiProviderService provider) {
        super(c, config);
        this.kernel = kernel;
        this.provider = provider;
        // Private preferences file holding the flag from the last start; it survives restarts,
        // which is what lets a change be detected across them.
        this.prefs = c.getSharedPreferences("com.v3d.equalcore.BOOT_SERVICE", Context.MODE_PRIVATE);
    }

    private void startInternal() {
        KpiSpooler spooler = kernel.getSpoolerManager();

        // Defaults to false when nothing is stored, so a first start with the flag true sends an
        // ACTIVATED KPI, while a first start with the flag false sends nothing.
        boolean isPowerSaveMode = prefs.getBoolean("battery_protection_status", false);
        // The old value is read before this write so the comparison below sees the previous
        // start's state; apply() persists the new value asynchronously.
        prefs.edit().putBoolean("battery_protection_status", getConfig().isFlag()).apply();
        if (isPowerSaveMode != getConfig().isFlag()) {
            EQBootFlag flag = getConfig().isFlag() ?
                    EQBootFlag.BATTERY_PROTECTION_ACTIVATED : EQBootFlag.BATTERY_PROTECTION_DEACTIVATED;

            EQLog.d("V3D-EQ-BOOTSERVICE", "Send battery protection boot " + flag);
            EQBootKpi bootKpi = EQKpiBuilder.getInstance().createBootKpi(flag, provider);
            // createBootKpi can yield null; then nothing is saved, but an activation still
            // triggers the send below.
            if (bootKpi != null) {
                spooler.saveKpiNow(bootKpi, false);
            }

            if (getConfig().isFlag()) {
                // Only an activation flushes the spooler; every outcome is just logged and nothing
                // is retried here.
                spooler.sendAllKpis2(new SpoolSendResultListener() {
                    @Override
                    public void onTechnicalError(EQTechnicalException exception) {
                        EQLog.d("V3D-EQ-BOOTSERVICE", "Failed to spooler KPI (" + exception + ")");
                    }

                    @Override
                    public void onNoDataToSend() {
                        EQLog.d("V3D-EQ-BOOTSERVICE", "No kpi to spool");
                    }

                    @Override
                    public void onSuccess() {
                        EQLog.d("V3D-EQ-BOOTSERVICE", "Kpi has been spooled");
                    }

                    @Override
                    public void onFunctionalError(EQFunctionalException exception) {
                        EQLog.d("V3D-EQ-BOOTSERVICE", "Failed to spooler KPI (" + exception + ")");
                    }
                });
            }
        }
    }

    @Override
    public void stop(EQKpiEvents events) {
    }

    @Override
    public void start() {
        EQLog.d("V3D-EQ-BOOTSERVICE", "Starting boot service");
        startInternal();
    }

    @Override
    public String getName() {
        return "EQBootService";
    }
}
