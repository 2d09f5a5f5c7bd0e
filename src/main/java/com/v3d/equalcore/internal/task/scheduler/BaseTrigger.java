/*
 * Common base for every Trigger. Its factory, create, is what TaskManager uses to build one
 * trigger per known id, and it returns null when the device can't support that kind. Trigger ids
 * come in pairs: the base ids are even (3000, 3010, 4000, 4010, 4020), and getBaseId drops the low
 * bit so an odd sibling maps back to its base. That mapping is how stored criteria and pending
 * jobs are matched to a registered trigger.
 */
package com.v3d.equalcore.internal.task.scheduler;

import android.content.Context;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.utils.AlarmHelper;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

public abstract class BaseTrigger implements Trigger {

    protected static final String TAG = "V3D-TASK-MANAGER";

    protected final Context context;
    @NonNull
    protected final PermissionChecker settings;

    public static final int JOB_SCHEDULER_NETWORK_INTERNET_ID = 3010;
    public static final int JOB_SCHEDULER_OFFLINE_ID = 3000;

    /**
     * Unknown ids and unsupported devices both fall through to null. TaskManager.loadTrigger then
     * skips that id, so a device may end up with fewer registered triggers.
     */
    public static Trigger create(Context context, int triggerId, @NonNull PermissionChecker settings){
        switch (triggerId) {
            case ExactAlarmIdleScheduler.EXACT_ALARM_IDLE:
                if(ExactAlarmIdleScheduler.isExactAlarmIdleSupported(context)){
                    return new ExactAlarmIdleScheduler(context, settings, AlarmHelper.getInstance());
                }
                break;
            case ExactAlarmScheduler.EXACT_ALARM_ID:
                if(ExactAlarmScheduler.isExactAlarmSupported(context)){
                    return new ExactAlarmScheduler(context, settings, AlarmHelper.getInstance());
                }
                break;
            case InexactAlarmScheduler.INEXACT_ALARM_ID:
                if(isAlwaysSupported()){
                    return new InexactAlarmScheduler(context, settings, AlarmHelper.getInstance());
                }
                break;
            case BaseTrigger.JOB_SCHEDULER_OFFLINE_ID:
                if(JobSchedulerBase.isJobSchedulerSupported())
                    return new OfflineJobScheduler(context, settings);
                break;
            case BaseTrigger.JOB_SCHEDULER_NETWORK_INTERNET_ID:
                if (JobSchedulerBase.isJobSchedulerSupported())
                    return new NetworkJobScheduler(context, settings);
                break;
        }
        return null;
    }

    /**
     * Rounds down to the even id of the pair: 3011 gives 3011 - 1 = 3010, and 3010 gives 3010 - 0
     * = 3010.
     */
    public static int getBaseId(int triggerId){return triggerId - (triggerId % 2);}

    /**
     * Swaps within the pair: for 3010, (3011 % 2) = 1 gives 3011; for 3011, (3012 % 2) = 0 gives
     * 3010.
     */
    public static int getAlternateId(int triggerId){
        return getBaseId(triggerId) + ((triggerId + 1) % 2);
    }

    public BaseTrigger(@NonNull Context context, @NonNull PermissionChecker permissionChecker){
        this.context = context;
        this.settings = permissionChecker;
    }

    public static boolean isAlwaysSupported(){
        return  true;
    }

    @Override
    public boolean isScheduled() {
        return false;
    }

    @Override
    public String toString() {
        return "Trigger{" + "mId=" + getId() +'}';
    }
}
