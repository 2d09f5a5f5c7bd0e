package com.v3d.equalcore.internal.alerting.engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;

import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.internal.alerting.engine.alert.BatteryAlert;
import com.v3d.equalcore.internal.alerting.engine.rule.PercentageThresholdRule;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.kpi.base.EQTbmKpi;
import com.v3d.equalcore.internal.kpi.part.EQBatteryKpiPart;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.storage.KernelFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlertingJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void batteryNow(int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private void batterySample(ManagerRegistry registry, long minutesAgo, int level) {
        EQTbmKpi kpi = new EQTbmKpi(EQService.TBM_BATTERY);
        kpi.setSessionId(System.currentTimeMillis() - minutesAgo * 60_000L);
        EQBatteryKpiPart battery = new EQBatteryKpiPart();
        battery.setBatteryLevel(level);
        kpi.setBatteryInfoEnd(battery);
        Bundle params = new Bundle();
        params.putBoolean("isResult", true);
        KpiDispatcher.finalizeTask(new ResultEnvelope(kpi, params), registry);
    }

    private long completedAlerts() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "ACTION_COMPLETED_ALERT".equals(intent.getAction())).count();
    }

    @Test
    public void batteryAlertFiresOnceTheDrainCrossesItsThreshold() throws Exception {
        ManagerRegistry registry = KernelFixture.initKernel().getCustomerState();
        AlertingManager alerting = registry.getAlertingManager();
        alerting.startManager();

        BatteryAlert alert = (BatteryAlert) alerting.prepareBatteryAlert();
        ((PercentageThresholdRule) alert.getAlertRule()).setValue(20.0);
        alert.getShowNotificationRule().setValue(true);
        alerting.createOrUpdateAlert(alert);

        // 55% half an hour ago, 50% now: 10% an hour, half the threshold
        batteryNow(50);
        batterySample(registry, 30, 55);
        for (int i = 0; i < 100 && alert.getCompletion() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0.5, alert.getCompletion(), 0.01);
        assertEquals(0, completedAlerts());

        // 40% now: 30% an hour
        batteryNow(40);
        batterySample(registry, 1, 41);
        for (int i = 0; i < 100 && completedAlerts() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1.5, alert.getCompletion(), 0.01);
        assertEquals(1, completedAlerts());
    }
}
