package com.v3d.equalcore.internal.task;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.stmt.QueryBuilder;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.database2.TaskManagerDatabase;
import com.v3d.equalcore.internal.storage.CubeDatabaseManager;
import com.v3d.equalcore.internal.task.scheduler.BaseTrigger;
import com.v3d.equalcore.internal.task.scheduler.ExactAlarmIdleScheduler;
import com.v3d.equalcore.internal.task.scheduler.ExactAlarmScheduler;
import com.v3d.equalcore.internal.task.scheduler.InexactAlarmScheduler;
import com.v3d.equalcore.internal.task.scheduler.JobSchedulerBase;
import com.v3d.equalcore.internal.task.scheduler.Trigger;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * TaskManager responsible to commit a {@linkplain ScheduleCriteria} to the device
 * If SDK system supports, he will schedule the Task via JobScheduler Api.
 * Otherwise he will schedule the Task via android AlarmManager
 * Client might provide a database helper into order to store task in SQLITE database.
 * In this case, TaskManager will persist all Tasks into database automatically in order to recover..
 */

public class TaskManager {

    private static final String TAG = "V3D-TASK-MANAGER";

    @Nullable
    private final TaskManagerDatabase databaseHelper;

    @NonNull
    private final Context context;
    @NonNull
    private final PermissionChecker settings;

    /**
     * Insertion order is the priority order used by findTrigger. Keys are the even base ids
     * returned by each trigger's getId.
     */
    private final Map<Integer, Trigger> triggers = new LinkedHashMap<>();

    /**
     * TaskManager over the SDK's task store (task_manager.db), e.g. for the boot watchdog to commit the stored tasks' jobs
     * @param context {@linkplain Context}
     */
    public TaskManager(@NonNull Context context, @NonNull PermissionChecker settings){
        this(context, taskStore(context), settings);
    }

    @NonNull
    private static TaskManagerDatabase taskStore(@NonNull Context context) {
        CubeDatabaseManager.initialize(context.getApplicationContext());
        return CubeDatabaseManager.getInstance().getDataStore().getTaskManagerDatabase();
    }

    /**
     * Creates a new instance of the task manager, the client can confirm persistence through the param {@linkplain TaskManagerDatabase}
     *
     * @param context        {@linkplain Context}
     * @param databaseHelper is an instance of {@linkplain TaskManagerDatabase} (could be null)
     */
    public TaskManager(@NonNull Context context, @Nullable TaskManagerDatabase databaseHelper, @NonNull PermissionChecker settings) {
        this.context = context;
        this.databaseHelper = databaseHelper;
        this.settings = settings;
        initTriggers();
    }

    private void clearTriggers(){
        triggers.clear();
    }

    /**
     * Unsupported ids make BaseTrigger.create return null, so that trigger is left out of the map
     * and is never chosen.
     */
    void loadTrigger(int triggerId) {
        final Trigger trigger  = BaseTrigger.create(context, triggerId, settings);
        if(trigger != null){
            triggers.put(triggerId, trigger);
        }
    }

    /**
     * Reschedule all Jobs persisted into database base.
     */
    public void rescheduleAll(){
        // For each loaded trigger, commits the stored criteria with the earliest start timestamp.
        // Triggers with no stored row are skipped.
        for(Trigger trigger : triggers.values()){
            ScheduleCriteria criteria = queryCriteria(trigger.getId());
            if(criteria != null)
                commitCriteria(criteria);
        }
    }


    /**
     * Reschedule all missing Jobs persisted into database
     */
    public void commitMissingJobs() {
        EQLog.v(TAG, "Will try to commit all missing jobs");
        // Unlike rescheduleAll, this leaves a trigger alone when it reports pending work. Alarm
        // triggers never report any, so they are always set again.
        for(Trigger trigger : triggers.values()){
            ScheduleCriteria criteria = queryCriteria(trigger.getId());
            if(criteria != null)
                commitIfNotScheduled(criteria);
        }
    }

    void initTriggers(){
        // Order matters: the job triggers come first, then exact-with-idle before plain exact. The
        // inexact alarm is last because it accepts every criteria.
        clearTriggers();
        loadTrigger(JobSchedulerBase.JOB_SCHEDULER_NETWORK_INTERNET_ID);
        loadTrigger(JobSchedulerBase.JOB_SCHEDULER_OFFLINE_ID);
        loadTrigger(ExactAlarmIdleScheduler.EXACT_ALARM_IDLE);
        loadTrigger(ExactAlarmScheduler.EXACT_ALARM_ID);
        loadTrigger(InexactAlarmScheduler.INEXACT_ALARM_ID);
    }

    public boolean schedule(ScheduleCriteria criteria, boolean commit){
        final Trigger trigger = findTrigger(criteria);
        if(trigger == null){
            EQLog.w(TAG, "Failed to find trigger to commit (" + criteria + ")");
            return false;
        }
        // A trigger id of 0 means unset and takes the chosen trigger's id. A preset id, even or
        // odd, is kept.
        criteria.setTriggerId(criteria.getTriggerId() == 0 ? trigger.getId() : criteria.getTriggerId());
        EQLog.v(TAG,"add(" + criteria + ") with trigger id " + trigger);
        // Without a database saveCriteria returns false, so nothing is scheduled in that case.
        if(!saveCriteria(criteria)){
            EQLog.w(TAG, "Failed to add scheduler for task");
            return false;
        }
        // Returns true only when a commit was asked for and the trigger accepted it. Saving alone
        // returns false.
        if(databaseHelper != null && commit){
            ScheduleCriteria recentCriteria = databaseHelper.findMoreRecentCriteria(criteria);
            // The stored row carries the base id, so the caller's possibly odd id is put back
            // before committing.
            recentCriteria.setTriggerId(criteria.getTriggerId());
            return commitCriteria(recentCriteria);
        }
        return false;
    }


    /**
     * Store the task see his database. The criteria of the trigger must change dynamically for the next age
     * in order to trigger Task automatically (through {@linkplain TaskManager#rescheduleAll()}
     * @param criteria {@linkplain ScheduleCriteria}
     * @return true if the task is stored to the database, else false.
     */
    public boolean saveCriteria(ScheduleCriteria criteria) {
        try{
            if(databaseHelper != null){
                // A copy is written so the caller's criteria keeps its id while the row stores the
                // base id, e.g. 3011 is stored as 3010.
                ScheduleCriteria storedCriteria = new ScheduleCriteria(criteria);
                storedCriteria.setTriggerId(BaseTrigger.getBaseId(criteria.getTriggerId()));
                // A criteria with no stored row yet is created instead of updated. An SQLException
                // gives false.
                if (databaseHelper.getDao(ScheduleCriteria.class).update(storedCriteria) == 0) {
                    databaseHelper.getDao(ScheduleCriteria.class).create(storedCriteria);
                }
                return true;
            }
        } catch (java.sql.SQLException e) {
            //Do nothing
        }
        return false;
    }

    private void commitIfNotScheduled(@NonNull ScheduleCriteria criteria){
        EQLog.v(TAG, "commit(" + criteria + ")");
        // Odd and even ids reach the same trigger through the base id.
        final Trigger trigger = getTrigger(BaseTrigger.getBaseId(criteria.getTriggerId()));
        if(trigger != null && !trigger.isScheduled()){
            trigger.schedule(criteria);
        }
    }

    public boolean commitCriteria(@NonNull ScheduleCriteria criteria){
        EQLog.v(TAG, "commit(" + criteria + ")");
        final Trigger trigger = getTrigger(BaseTrigger.getBaseId(criteria.getTriggerId()));
        return trigger != null && trigger.schedule(criteria);
    }

    @Nullable
    private Trigger findTrigger(ScheduleCriteria criteria) {
        // The first applicable trigger in map order wins.
        for(Trigger trigger : triggers.values()){
            if(trigger.isApplicable(criteria)){
                return trigger;
            }
        }
        return null;
    }

    @Nullable
    private ScheduleCriteria queryCriteria(int triggerId) {
        try {
            if (databaseHelper != null) {
                QueryBuilder<ScheduleCriteria, ?> criteriaBuilder = databaseHelper.getDao(ScheduleCriteria.class).queryBuilder();
                // Earliest start_timestamp for the base id. Null without a database, with no
                // matching row, or on a database error.
                return criteriaBuilder
                        .orderBy("start_timestamp", true)
                        .where()
                        .eq("trigger_id", BaseTrigger.getBaseId(triggerId))
                        .queryForFirst();
            }
        } catch(SQLException e) {
            EQLog.w(TAG, "Database error" + e);
        }
        return null;
    }

    @Nullable
    private Trigger getTrigger(int triggerId){
        return triggers.get(triggerId);
    }

    public void cleanUp(){
        for(Trigger trigger : triggers.values()){
            trigger.cleanUp();
        }
    }
}
