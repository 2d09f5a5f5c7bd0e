/*
 * Exercises the alerting engine through the kernel fixture's AlertingManager. Each test prepares
 * an alert, sets its threshold and related rules, and registers it. It then feeds battery
 * readings, application volume or network status events, and polls until the alert's completion
 * changes or a completed-alert broadcast is recorded. Completion is checked as the measured value
 * over the threshold, and completion broadcasts are counted from Robolectric's record of sent
 * intents. The last two tests check the alert database and the voice endpoint directly: one stores
 * an alert for a package that is not installed, and the other reads outgoing call duration from a
 * hand-written table.
 */
package com.v3d.equalcore.internal.alerting.engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.alerting.EQAlertPeriod;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.inpc.client.endpoint.VoiceInformationEndpoint;
import com.v3d.equalcore.internal.alerting.engine.alert.ApplicationVolumeAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.BatteryAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.NoCoverageAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.WiFiVolumeAlert;
import com.v3d.equalcore.internal.alerting.engine.database.AlertingDatabase;
import com.v3d.equalcore.internal.alerting.engine.rule.PercentageThresholdRule;
import com.v3d.equalcore.internal.alerting.engine.rule.TimeThresholdRule;
import com.v3d.equalcore.internal.alerting.engine.rule.VolumeThresholdRule;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.kpi.base.EQTbmKpi;
import com.v3d.equalcore.internal.kpi.part.EQBatteryKpiPart;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.events.EQRadioNetstatChanged;
import com.v3d.equalcore.internal.provider.events.EQVolumePerApplicationChanged;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.storage.KernelFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AlertingJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends a sticky battery broadcast, which stays available to readers that register later; with
     * scale 100 the level reads as a percentage.
     */
    private void batteryNow(int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /**
     * Builds a finished battery KPI whose session id is the time minutesAgo minutes back and whose
     * end level is level, then passes it, marked as a result, to KpiDispatcher.finalizeTask; the
     * battery test relies on this reaching the alerting manager as a past sample.
     */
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

    /**
     * Counts all completed-alert broadcasts sent so far in the test, so the count only grows.
     */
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
        // Polls up to 100 times at 20 ms, about two seconds, for the alert to react to the sample.
        for (int i = 0; i < 100 && alert.getCompletion() == 0; i++) {
            Thread.sleep(20);
        }
        // 0.5 is the 10% an hour drain over the threshold of 20 set above.
        assertEquals(0.5, alert.getCompletion(), 0.01);
        assertEquals(0, completedAlerts());

        // 40% now: 30% an hour
        batteryNow(40);
        batterySample(registry, 1, 41);
        for (int i = 0; i < 100 && completedAlerts() == 0; i++) {
            Thread.sleep(20);
        }
        // 1.5 is 30 over 20; once completion passes 1, exactly one completion broadcast is
        // expected.
        assertEquals(1.5, alert.getCompletion(), 0.01);
        assertEquals(1, completedAlerts());
    }

    @Test
    public void wifiVolumeAlertFiresOnceTheDayVolumeCrossesItsThreshold() throws Exception {
        AlertingManager alerting = KernelFixture.initKernel().getCustomerState().getAlertingManager();
        alerting.startManager();
        WiFiVolumeAlert alert = (WiFiVolumeAlert) alerting.prepareWifiVolumeAlert();
        ((VolumeThresholdRule) alert.getAlertRule()).setValue(1000L);
        alert.getPeriodRule().setValue(EQAlertPeriod.SevenDays);
        alert.getUseHistoricalDataRule().setValue(true);
        alert.getShowNotificationRule().setValue(true);
        alerting.createOrUpdateAlert(alert);

        // Application volume as the provider reports it: on Wi-Fi, no subscription
        long now = System.currentTimeMillis();
        // Both volumes of this event count: 300 and 100 give 400 of the 1000 threshold, hence 0.4.
        alerting.onKpiEvent(EQKpiEvents.EVENT_APP_VOLUME, now, false, new EQVolumePerApplicationChanged("com.app", "App", "1.0",
                0, 0, EQNetworkGeneration.WIFI, now - 1000, now, 300, 100, "", null), null);
        for (int i = 0; i < 100 && alert.getCompletion() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0.4, alert.getCompletion(), 0.001);
        assertEquals(0, completedAlerts());

        // mobile volume does not count; 700 more bytes on Wi-Fi do
        alerting.onKpiEvent(EQKpiEvents.EVENT_APP_VOLUME, now, false, new EQVolumePerApplicationChanged("com.app", "App", "1.0",
                0, 0, EQNetworkGeneration.NORM_4G, now - 1000, now, 5000, 0, "", null), null);
        alerting.onKpiEvent(EQKpiEvents.EVENT_APP_VOLUME, now, false, new EQVolumePerApplicationChanged("com.app", "App", "1.0",
                0, 0, EQNetworkGeneration.WIFI, now - 1000, now, 700, 0, "", null), null);
        for (int i = 0; i < 100 && completedAlerts() == 0; i++) {
            Thread.sleep(20);
        }
        // 400 plus 700 gives 1100 over the 1000 threshold, hence 1.1; crossing 1 sends exactly one
        // completion broadcast.
        assertEquals(1.1, alert.getCompletion(), 0.001);
        assertEquals(1, completedAlerts());
    }

    @Test
    public void noCoverageTimeOfTheSecondSimReachesItsAlert() throws Exception {
        // Two SIM slots, so one no-coverage alert can be bound to each.
        shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneCount(2);
        AlertingManager alerting = KernelFixture.initKernel().getCustomerState().getAlertingManager();
        alerting.startManager();
        NoCoverageAlert[] alerts = new NoCoverageAlert[2];
        for (int slot = 0; slot < 2; slot++) {
            // Each alert gets a 20000 threshold and its own slot index through the SIM rule.
            alerts[slot] = (NoCoverageAlert) alerting.prepareNoCoverageAlert();
            ((TimeThresholdRule) alerts[slot].getAlertRule()).setValue(20_000L);
            alerts[slot].getSimRule().setValue(slot);
            alerting.createOrUpdateAlert(alerts[slot]);
        }

        // SIM 2 loses coverage: its slot's timer first ticks after 10 s; SIM 1 keeps its coverage
        alerting.onKpiEvent(EQKpiEvents.RADIO_NETSTAT_CHANGED, System.currentTimeMillis(), false,
                new EQRadioNetstatChanged(EQNetworkStatus.HOME_NETWORK, EQNetworkStatus.NO_SERVICE, new SimIdentifier(1, 2)), null);
        // Polls up to 120 times at 100 ms, 12 s in all, which is longer than the 10 s before the
        // first tick.
        for (int i = 0; i < 120 && alerts[1].getCompletion() == 0; i++) {
            Thread.sleep(100);
        }
        // 0.5 is the first 10 000 ms tick over the 20 000 threshold, while the alert bound to the
        // other slot must stay at 0.
        assertEquals(0.5, alerts[1].getCompletion(), 0.01);
        assertEquals(0, alerts[0].getCompletion(), 0);
    }

    /**
     * Builds an application volume alert with a 1000 threshold over seven days, using historical
     * data and bound to packageName through an ApplicationInfo that carries only that name; it is
     * not registered here.
     */
    private ApplicationVolumeAlert applicationAlert(String packageName) {
        ApplicationVolumeAlert alert = new ApplicationVolumeAlert();
        ((VolumeThresholdRule) alert.getAlertRule()).setValue(1000L);
        alert.getPeriodRule().setValue(EQAlertPeriod.SevenDays);
        alert.getUseHistoricalDataRule().setValue(true);
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        alert.getApplicationRule().setValue(info);
        return alert;
    }

    @Test
    public void volumeOfAConnectionSpanningTwoDaysIsCountedOnce() throws Exception {
        AlertingManager alerting = KernelFixture.initKernel().getCustomerState().getAlertingManager();
        alerting.startManager();
        ApplicationVolumeAlert alert = applicationAlert("com.twodays");
        alerting.createOrUpdateAlert(alert);

        // one mobile connection of 25 hours
        long now = System.currentTimeMillis();
        // A single 4G event starting 25 hours before now, so it spans two days.
        alerting.onKpiEvent(EQKpiEvents.EVENT_APP_VOLUME, now, false, new EQVolumePerApplicationChanged("com.twodays", "App", "1.0",
                0, 0, EQNetworkGeneration.NORM_4G, now - 25 * 3_600_000L, now, 300, 100, "", null), null);
        for (int i = 0; i < 100 && alert.getCompletion() == 0; i++) {
            Thread.sleep(20);
        }
        // 0.4 means the 400 was counted once; counting it for each day would give 0.8.
        assertEquals(0.4, alert.getCompletion(), 0.001);
    }

    @Test
    public void applicationAlertReadBackKeepsThePackageOfAnUninstalledApp() {
        // Uses the alert database directly, without the manager.
        AlertingDatabase database = new AlertingDatabase(app);
        ApplicationVolumeAlert alert = applicationAlert("com.removed.app");
        // This package is not installed on the test device, yet the alert read back must still
        // carry its name.
        database.insertApplicationVolumeAlert(alert);

        ApplicationVolumeAlert stored = null;
        for (ApplicationVolumeAlert read : database.getApplicationVolumeAlerts()) {
            // Matched by id; if nothing matches, stored stays null and the final line fails with
            // an exception.
            if (read.getId() == alert.getId()) {
                stored = read;
            }
        }
        assertEquals("com.removed.app", stored.getApplicationRule().getValue().packageName);
    }

    @Test
    public void outgoingCallDurationIsReadFromTheVoiceAlertTable() {
        // The table is created by hand in the database file the endpoint reads, before the
        // endpoint exists.
        File file = app.getDatabasePath("AlertingCubeDatabase.db");
        file.getParentFile().mkdirs();
        android.database.sqlite.SQLiteDatabase cube = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        cube.execSQL("CREATE TABLE AlertVoice (DATE INTEGER, SUBSCRIPTION_ID INTEGER, OUT_DURATION INTEGER)");
        // One row dated 1000 ms, which is after the Date(0) start passed below, with 42000 in
        // OUT_DURATION.
        cube.execSQL("INSERT INTO AlertVoice VALUES (1000, -1, 42000)");
        cube.close();

        VoiceInformationEndpoint endpoint = new VoiceInformationEndpoint(app, new SessionFactory(), new ClientRegistry());
        assertEquals(42_000L, endpoint.getDurationOutgoingCalls(new Date(0)).getOutgoingCallDurationInMilliseconds());
    }
}
