/*
 * Checks that a boot-completed intent re-arms the inexact alarm only when a schedule criteria row
 * is stored. With an empty task table the receiver leaves no alarm pending in the Robolectric
 * shadow of the alarm manager. After one row keyed by the inexact-alarm id is created, delivering
 * the same intent again leaves a scheduled alarm.
 */
package com.v3d.equalcore.external.bootstrap;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.v3d.equalcore.internal.storage.CubeDatabaseManager;
import com.v3d.equalcore.internal.task.ScheduleCriteria;
import com.v3d.equalcore.internal.task.scheduler.InexactAlarmScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatchDogReceiverTest {

    @Test
    public void rebootSetsTheAlarmOfTheStoredTaskAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        new WatchDogReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The first delivery runs before any row exists, so the later alarm can only come from the
        // stored row and not from the boot intent alone.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        // The row's time is one minute ahead, so it is still in the future when the receiver reads
        // it back.
        CubeDatabaseManager.getInstance().getDataStore().getTaskManagerDatabase().getDao(ScheduleCriteria.class)
                .create(new ScheduleCriteria(InexactAlarmScheduler.INEXACT_ALARM_ID, System.currentTimeMillis() + 60000L, 0L, 0, 0, 0, 0, 0));
        new WatchDogReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
