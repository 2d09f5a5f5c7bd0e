/*
 * Drives a guard engine through its battery, roaming and scheduling rules by feeding it the
 * signals those rules react to: sticky battery intents, the radio provider's local network-status
 * broadcast and fired scheduling alarms. Each phase calls computeProtectionLevel with one set of
 * protection settings. It then checks the returned filter, the engine's current level and the last
 * status broadcast sent to the app. It ends with stopAllRules, so the next phase starts with no
 * running rule. Engine, app and the list of written filters are instance fields, so JUnit gives
 * each test its own.
 */
package com.v3d.equalcore.internal.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.inpc.server.BroadcastSender;
import com.v3d.equalcore.internal.config.guard.GuardEngine;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.guard.rules.BatteryThreshold;
import com.v3d.equalcore.internal.kernel.KernelMode;
import com.v3d.equalcore.internal.manager.guard.settings.model.ActivePeriod;
import com.v3d.equalcore.internal.manager.guard.settings.model.BatteryProtectionConfig;
import com.v3d.equalcore.internal.manager.guard.settings.model.ProtectionSettings;
import com.v3d.equalcore.internal.manager.guard.settings.model.RoamingSettings;
import com.v3d.equalcore.internal.manager.guard.settings.model.SchedulingSettings;
import com.v3d.equalcore.internal.o.h.filter.ProviderFilter;
import com.v3d.equalcore.external.manager.RoamingMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The guard engine's rules as the kernel's configuration manager runs them: the highest-priority
 * rule that needs protection sets the provider filter, and its changes reach the app's receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class GuardRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every event the engine hands to its listener lands here in order, cast to ProviderFilter, so
     * the last element is the filter written most recently.
     */
    private final List<ProviderFilter> written = new ArrayList<>();
    /**
     * The same object is given to the engine, so a test can change its threshold after the engine
     * is built, as the restart-on-charge phase does with zero.
     */
    private final BatteryThreshold restartDelay = new BatteryThreshold();
    private final GuardEngine engine = new GuardEngine(app, new DefaultConfig(app), restartDelay, event -> written.add((ProviderFilter) event),
            new BroadcastSender(new DefaultConfig(app)), Looper.getMainLooper());

    /**
     * Sends a sticky battery intent with that level and status, then runs the main looper so that
     * receivers the engine registered there handle it before the test goes on. Because the intent
     * is sticky, it also reaches a receiver registered later, such as one started by the next
     * computeProtectionLevel.
     */
    private void battery(int level, int status) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The radio provider's network status, as the roaming rule hears it. */
    private void netstat(EQNetworkStatus status) {
        // sendBroadcastSync delivers to local receivers before it returns, so the level can be
        // asserted right after this call. The status travels as its enum ordinal.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("com.v3d.equalcore.radio.ACTION_NETSTAT_VALUE")
                .putExtra("com.v3d.equalcore.radio.EXTRA_NETSTAT", status.ordinal()));
    }

    /**
     * Only the roaming mode is wrapped in RoamingSettings; the battery and scheduling settings are
     * passed on as given.
     */
    private static ProtectionSettings settings(BatteryProtectionConfig battery, RoamingMode roaming, SchedulingSettings scheduling) {
        return new ProtectionSettings(battery, new RoamingSettings(roaming), scheduling);
    }

    /** The EXTRA_ACTIVATED of the last broadcast sent to the app with that action (and event). */
    private Boolean lastActivated(String action, String event) {
        // Stays null when no matching broadcast was ever sent, so comparing the result with
        // Boolean.TRUE or Boolean.FALSE also checks that one was sent.
        Boolean activated = null;
        // Later intents overwrite earlier ones, so the value kept is that of the last match. A
        // null event matches any event extra, and a missing activated extra reads as false.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction()) && (event == null || event.equals(intent.getStringExtra("com.v3d.eqcore.equalone.EXTRA_EVENT")))) {
                activated = intent.getBooleanExtra("com.v3d.eqcore.equalone.EXTRA_ACTIVATED", false);
            }
        }
        return activated;
    }

    @Test
    public void batteryProtectionStartsAtTheThresholdWhileDischargingAndEndsOnCharge() throws InterruptedException {
        // Scheduling is disabled and has no periods, so only the battery rule can ask for
        // protection in this test.
        SchedulingSettings noScheduling = new SchedulingSettings(false, new ArrayList<>());
        // charging below the threshold, restart on charge: no protection
        battery(10, BatteryManager.BATTERY_STATUS_CHARGING);
        // Level 10 is under the threshold of 15, yet a charging device with restart on charge set
        // is not protected, so every provider stays allowed.
        assertTrue(engine.computeProtectionLevel(settings(new BatteryProtectionConfig(true, 15, true), RoamingMode.ON, noScheduling),
                KernelMode.FULL, true).isAllAllowed());
        // Stops the rules this call started, so the next computeProtectionLevel starts them again
        // and reads the new sticky battery state.
        engine.stopAllRules();

        // discharging at the threshold itself: protected, only the normal-mode providers run
        battery(15, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // The threshold itself counts as low: at level 15 while discharging the battery rule
        // protects, so the boundary is inclusive.
        ProviderFilter filter = engine.computeProtectionLevel(settings(new BatteryProtectionConfig(true, 15, true), RoamingMode.ON, noScheduling),
                KernelMode.FULL, true);
        assertTrue(filter.isNormalMode());
        // The test expects level 1001 while battery protection holds, and 999 once no rule
        // protects, as the later phases show.
        assertEquals(1001, engine.getCurrentLevel());
        assertEquals(Boolean.TRUE, lastActivated("com.v3d.equalone.ACTION_BATTERY_PROTECTION_STATUS_CHANGED", null));

        // plugged in with restart on charge: protection ends after the restart delay
        restartDelay.setThreshold(0);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Polls at most 50 times, idling the main looper and then sleeping 20 ms, about one second
        // in all. It stops as soon as the level drops to 999, so the assertions below fail only if
        // protection has not ended within that time.
        for (int i = 0; i < 50 && engine.getCurrentLevel() != 999; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(999, engine.getCurrentLevel());
        assertEquals(Boolean.FALSE, lastActivated("com.v3d.equalone.ACTION_BATTERY_PROTECTION_STATUS_CHANGED", null));
        // The last filter handed to the listener allows everything again, so the end of protection
        // was written out as well as broadcast.
        assertTrue(written.get(written.size() - 1).isAllAllowed());
    }

    @Test
    public void protectionStartedWhileChargingEndsWhenTheLevelReachesTheThreshold() {
        SchedulingSettings noScheduling = new SchedulingSettings(false, new ArrayList<>());
        // charging below the threshold, no restart on charge: protected
        battery(10, BatteryManager.BATTERY_STATUS_CHARGING);
        // Without restart on charge, charging below the threshold still protects.
        assertTrue(engine.computeProtectionLevel(settings(new BatteryProtectionConfig(true, 15, false), RoamingMode.ON, noScheduling),
                KernelMode.FULL, true).isNormalMode());
        // Runs the main-looper work left by the start of the rule before the next battery intent
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();

        // still charging, the level reaches the threshold: protection ends
        battery(15, BatteryManager.BATTERY_STATUS_CHARGING);
        // Charging up to the threshold ends protection even though restart on charge is off. The
        // battery helper has already idled the looper, so the level is current here.
        assertEquals(999, engine.getCurrentLevel());
        engine.stopAllRules();
    }

    @Test
    public void roamingProtectionFollowsTheNetworkUnlessRoamingIsAllowed() {
        // Level 80 is well above the threshold of 15, so only the roaming rule can protect in this
        // test.
        battery(80, BatteryManager.BATTERY_STATUS_DISCHARGING);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The device reports roaming before any rule starts, so the roaming rule sees it as soon
        // as it is started.
        shadowOf(telephony).setIsNetworkRoaming(true);
        BatteryProtectionConfig battery = new BatteryProtectionConfig(true, 15, false);
        SchedulingSettings noScheduling = new SchedulingSettings(false, new ArrayList<>());

        // roaming allowed: nothing to protect
        assertTrue(engine.computeProtectionLevel(settings(battery, RoamingMode.ON, noScheduling), KernelMode.FULL, true).isAllAllowed());
        engine.stopAllRules();

        // roaming refused while roaming: protected
        ProviderFilter filter = engine.computeProtectionLevel(settings(battery, RoamingMode.OFF, noScheduling), KernelMode.FULL, true);
        // The test expects level 1002 for roaming protection. The filter then no longer allows
        // every provider, and the app hears ROAMING activated.
        assertEquals(1002, engine.getCurrentLevel());
        assertFalse(filter.isAllAllowed());
        assertEquals(Boolean.TRUE, lastActivated("com.v3d.equalone.ACTION_MONITORING_STATUS_CHANGED", "ROAMING"));

        // back on the home network: protection lifted; an unknown network status changes nothing
        shadowOf(telephony).setIsNetworkRoaming(false);
        netstat(EQNetworkStatus.HOME_NETWORK);
        assertEquals(999, engine.getCurrentLevel());
        assertEquals(Boolean.FALSE, lastActivated("com.v3d.equalone.ACTION_MONITORING_STATUS_CHANGED", "ROAMING"));
        // NO_SERVICE is neither home nor roaming, so the level stays 999. ROAMING_INTERNATIONAL
        // then brings 1002 back although the telephony shadow still reports no roaming, so once
        // the rule has started the broadcast alone decides.
        netstat(EQNetworkStatus.NO_SERVICE);
        assertEquals(999, engine.getCurrentLevel());
        netstat(EQNetworkStatus.ROAMING_INTERNATIONAL);
        assertEquals(1002, engine.getCurrentLevel());
        // Stops the rules and idles the looper, so nothing posted on the main looper is left
        // pending when the test ends.
        engine.stopAllRules();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void schedulingProtectsOutsideItsPeriodsAndLeavesOnlyTheDebugManagers() {
        battery(80, BatteryManager.BATTERY_STATUS_DISCHARGING);
        BatteryProtectionConfig battery = new BatteryProtectionConfig(true, 15, false);
        // Day of week in the default zone, from 1 (Sunday) to 7 (Saturday).
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        ArrayList<ActivePeriod> allDay = new ArrayList<>();
        // A period over the whole of today, from 00:00 to 23:59. It covers the current time except
        // in the last minute of the day.
        allDay.add(new ActivePeriod(today, "00:00", "23:59"));
        ArrayList<ActivePeriod> tomorrow = new ArrayList<>();
        // Picks the next day with wrap-around: Saturday 7 gives 7 % 7 + 1 = 1, Sunday, and Monday
        // 2 gives 3. A period only on that day leaves the current time outside every period.
        tomorrow.add(new ActivePeriod(today % 7 + 1, "00:00", "23:59"));

        // within today's period: collection runs
        assertTrue(engine.computeProtectionLevel(settings(battery, RoamingMode.ON, new SchedulingSettings(true, allDay)),
                KernelMode.FULL, true).isAllAllowed());
        engine.stopAllRules();

        // only tomorrow: protected, and only the managers of the debug mode are allowed
        ProviderFilter filter = engine.computeProtectionLevel(settings(battery, RoamingMode.ON, new SchedulingSettings(true, tomorrow)),
                KernelMode.FULL, true);
        // The test expects level 1003 for scheduling protection. The filter then allows the ticket
        // manager but not the scenario manager.
        assertEquals(1003, engine.getCurrentLevel());
        assertTrue(filter.isManagerAllowed("ticket_manager"));
        assertFalse(filter.isManagerAllowed("scenario_manager"));
        assertEquals(Boolean.TRUE, lastActivated("com.v3d.equalone.ACTION_MONITORING_STATUS_CHANGED", "MONITORING_PERIOD"));

        // outside FULL mode no rule is started
        engine.stopAllRules();
        // In SAMPLING mode the same tomorrow-only schedule leaves every provider allowed, because
        // no rule starts. The stopAllRules call above clears the protection left by the FULL run
        // first.
        assertTrue(engine.computeProtectionLevel(settings(battery, RoamingMode.ON, new SchedulingSettings(true, tomorrow)),
                KernelMode.SAMPLING, true).isAllAllowed());
    }

    /** The alarm of the guard's scheduling with that action (START or STOP), or null. */
    private static ShadowAlarmManager.ScheduledAlarm schedulingAlarm(AlarmManager alarms, String action) {
        // Finds the alarm by the action of the intent saved in its PendingIntent, matching
        // ".scheduling." followed by START or STOP. The first match is returned.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getAction().contains(".scheduling." + action)) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void theEndOfAPeriodSetsItsAlarmsForTheNextWeek() {
        battery(80, BatteryManager.BATTERY_STATUS_DISCHARGING);
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // a zone where it is noon now, within today's period from 11:00 to 13:00
        int offset = (int) (43_200_000L - now % 86_400_000L);
        try {
            // Set before the period is built, since Calendar.getInstance takes today's day of week
            // from the default zone.
            TimeZone.setDefault(new SimpleTimeZone(offset, "noon"));
            ArrayList<ActivePeriod> period = new ArrayList<>();
            period.add(new ActivePeriod(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), "11:00", "13:00"));
            // At noon the 11:00 to 13:00 period is running, so nothing is protected, and the START
            // and STOP alarms of the period are set.
            assertTrue(engine.computeProtectionLevel(settings(new BatteryProtectionConfig(true, 15, false), RoamingMode.ON,
                    new SchedulingSettings(true, period)), KernelMode.FULL, true).isAllAllowed());

            // at 14:00 the end of the period fires: protected, and the period comes back next week
            TimeZone.setDefault(new SimpleTimeZone(offset + 7_200_000, "two hours later"));
            AlarmManager alarms = app.getSystemService(AlarmManager.class);
            shadowOf(alarms).fireAlarm(schedulingAlarm(alarms, "STOP"));
            // Runs the handling of the fired alarm on the main looper before the level is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1003, engine.getCurrentLevel());
            // Both alarms lying more than six days ahead means they moved to the same period next
            // week, not to later today or tomorrow.
            assertTrue(schedulingAlarm(alarms, "START").getTriggerAtMs() > now + 6 * 86_400_000L);
            assertTrue(schedulingAlarm(alarms, "STOP").getTriggerAtMs() > now + 6 * 86_400_000L);
        } finally {
            // Zone and rules are restored even when an assertion fails, since the default zone is
            // global to the JVM.
            TimeZone.setDefault(zone);
            engine.stopAllRules();
        }
    }
}
