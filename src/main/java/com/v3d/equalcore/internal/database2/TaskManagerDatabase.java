/*
 * Keeps scheduled tasks and their schedule criteria in an encrypted task_manager.db, using ORMLite
 * DAOs for the Task and ScheduleCriteria tables. A task is identified by its consumer_class and
 * name. saveTask inserts a new task, or overwrites the matching one by reusing its ids. Deletion
 * removes the criteria row first and then every task row with that key. The find methods select
 * criteria by trigger id and start_timestamp, ordered earliest first. Any schema version change
 * drops both tables and creates them again empty.
 */
package com.v3d.equalcore.internal.database2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.sqlcipher.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kernel.KernelMode;
import com.v3d.equalcore.internal.storage.encryption.EncryptedDatabaseHelper;
import com.v3d.equalcore.internal.task.ScheduleCriteria;
import com.v3d.equalcore.internal.task.Task;
import com.v3d.equalcore.internal.task.scheduler.BaseTrigger;

import java.sql.SQLException;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class TaskManagerDatabase extends OrmLiteSqliteOpenHelper {

    /**
     * Visible for tests; the row count reported by dao.update is what saveTask returns to its
     * caller on an overwrite.
     */
    @VisibleForTesting
    int updateTask(@NonNull Dao<Task, ?> dao, @NonNull Task task) throws SQLException {
        return dao.update(task);
    }

    /**
     * The inner join means only a task with a linked criteria row can match. A SQLException is
     * logged and gives null, which saveTask treats as no existing task and so inserts.
     */
    @Nullable
    @VisibleForTesting
    Task findExistingTask(@NonNull Task task) {
        try {
            Dao<Task, ?> taskDao = getDao(Task.class);
            Dao<ScheduleCriteria, ?> scheduleDao = getDao(ScheduleCriteria.class);
            QueryBuilder<Task, ?> taskBuilder = taskDao.queryBuilder();
            QueryBuilder<ScheduleCriteria, ?> criteriaBuilder = scheduleDao.queryBuilder();
            taskBuilder.join(criteriaBuilder)
                    .where()
                    .eq("consumer_class", task.getConsumerClass()).and()
                    .eq("name", task.getName());
            return taskBuilder.queryForFirst();
        } catch (SQLException e) {
            EQLog.w("V3D-EQ-DB", e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Opens task_manager.db at schema version 3, with the ORMLite table config raw resource looked
     * up by name and the shared encryption password. Raising the version runs onUpgrade, which
     * drops all stored tasks.
     */
    public TaskManagerDatabase(@NonNull Context context) {
        super(context, "task_manager.db", null, 3, context.getResources().getIdentifier("ormlite_config_kpis", "raw", context.getPackageName()),
                EncryptedDatabaseHelper.getPassword());
    }

    /**
     * Each table is created in its own try, so a failure on Task still lets ScheduleCriteria be
     * created; errors are only logged.
     */
    private void createTables() {
        try {
            EQLog.i("V3D-EQ-DB", "Create Task table");
            TableUtils.createTable(getConnectionSource(), Task.class);
        } catch (Exception e) {
            EQLog.w("V3D-EQ-DB", "Failed to create Task" + e);
        }
        try {
            EQLog.i("V3D-EQ-DB", "Create ScheduleCriteria table");
            TableUtils.createTable(getConnectionSource(), ScheduleCriteria.class);
        } catch (Exception e) {
            EQLog.w("V3D-EQ-DB", "Failed to create ScheduleCriteria" + e);
        }
    }

    /**
     * Debug text: tasks' name and schedule_criteria joined with criteria ordered by trigger_id,
     * then start_timestamp. Both ORMLite and SQLCipher SQL exceptions give a fixed failure string
     * instead of throwing.
     */
    public String describeTasks() {
        try {
            QueryBuilder<ScheduleCriteria, ?> queryBuilder = getDao(ScheduleCriteria.class).queryBuilder()
                    .selectColumns("start_timestamp", "network_type")
                    .orderBy("trigger_id", true)
                    .orderBy("start_timestamp", true);
            return "Task: {" + getDao(Task.class).queryBuilder()
                    .selectColumns("name", "schedule_criteria")
                    .join(queryBuilder)
                    .query() +
                    '}';
        } catch (SQLException | net.sqlcipher.SQLException e) {
            return "Failed to retrieve information";
        }
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Runs when the database file is first created; table creation failures do not abort it.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        createTables();
    }

    /**
     * No migration: for any old and new version, both tables are dropped and rebuilt, so existing
     * tasks and criteria are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        EQLog.v("V3D-EQ-DB", "Upgrade Tasks DB from version " + oldVersion + "  to version " + newVersion);
        dropTables(connectionSource);


        //Then : We re-create them
        onCreate(database, connectionSource);
    }

    /**
     * Both drops share one try, so an exception on the Task table skips dropping ScheduleCriteria;
     * the true argument asks ORMLite to ignore drop errors.
     */
    private void dropTables(@NonNull ConnectionSource connectionSource) {
        try {
            EQLog.i("V3D-EQ-DB", "Upgrade Task Table");
            TableUtils.dropTable(connectionSource, Task.class, true);
            TableUtils.dropTable(connectionSource, ScheduleCriteria.class, true);
        } catch (net.sqlcipher.SQLException e) {
            EQLog.w("V3D-EQ-DB", "Failed to upgrade TaskManager Tables" + e);
        } catch (SQLException e) {
            EQLog.w("V3D-EQ-DB", "Failed to upgrade TaskManager Tables" + e);
        }
    }

    /**
     * A null mode queries every task, so all tasks are deleted; otherwise only tasks whose
     * consumer_class equals the mode's name. Each task goes through deleteTask, and the sum of
     * task rows removed is returned.
     */
    public int deleteTasksByMode(@Nullable KernelMode mode) throws SQLException {
        Dao<Task, ?> dao = getDao(Task.class);
        QueryBuilder<Task, ?> queryBuilder = dao.queryBuilder();
        if (mode != null) {
            queryBuilder.where()
                    .eq("consumer_class", mode.name());
        }
        return deleteTasks(queryBuilder.query());

    }

    /**
     * This method is called to clear all the tables
     */
    public void clearAllTables() {
        // Empties both tables but keeps their schema; a SQLException is logged, not thrown.
        clearTables(getConnectionSource());
    }

    private void clearTables(@NonNull ConnectionSource connectionSource) {
        try {
            TableUtils.clearTable(connectionSource, Task.class);
            TableUtils.clearTable(connectionSource, ScheduleCriteria.class);
        } catch (SQLException e) {
            EQLog.w("V3D-EQ-DB", "Database error " + e);
        }
    }

    /**
     * Delete a task from the DB.
     */
    public int deleteTask(@NonNull Task task) throws SQLException {
        // The criteria row is deleted by entity before the task rows, and task rows are then
        // matched by key rather than id, so duplicates sharing consumer_class and name all go.
        EQLog.i("V3D-EQ-DB", "Delete " + task);

        //Use criteria to delete
        Dao<ScheduleCriteria, ?> criteriaDao = getDao(ScheduleCriteria.class);
        criteriaDao.delete(task.getScheduleBundle());

        //Use task to delete
        Dao<Task, ?> taskDao = getDao(Task.class);
        DeleteBuilder<Task, ?> taskDeleteBuilder = taskDao.deleteBuilder();
        // Matches on name and consumer_class. The return value counts task rows only.
        taskDeleteBuilder.where().eq("consumer_class", task.getConsumerClass()).and().eq("name", task.getName());
        return taskDeleteBuilder.delete();
    }

    /**
     * Used to be sure that the provided task is the latest one
     *
     * @param provided schedule criteria
     */
    @NonNull
    public ScheduleCriteria findMoreRecentCriteria(@NonNull ScheduleCriteria provided) {
        // Picks the earliest criteria for the same base trigger id that starts in the future and
        // before the provided one. Example: now 1000, provided start 5000, rows at 800, 3000 and
        // 4000; 800 is past, so 3000 is returned. If none match or a SQLException occurs, the
        // provided criteria is returned.
        try {
            Dao<ScheduleCriteria, ?> criteriaDao = getDao(ScheduleCriteria.class);
            QueryBuilder<ScheduleCriteria, ?> builder = criteriaDao.queryBuilder();
            builder.orderBy("start_timestamp", true)
                    .where()
                    .lt("start_timestamp", provided.getStartTimestamp())
                    .and()
                    .gt("start_timestamp", System.currentTimeMillis())
                    .and()
                    .eq("trigger_id", BaseTrigger.getBaseId(provided.getTriggerId()));
            ScheduleCriteria earliestCriteria = builder.queryForFirst();
            if (earliestCriteria != null) {
                EQLog.i("V3D-EQ-DB", "More recent task already set, reschedule it : " + earliestCriteria);
                return earliestCriteria;
            } else {
                EQLog.i("V3D-EQ-DB", "No More recent task set, schedule it: " + provided);
                return provided;
            }
        } catch (SQLException ignored) {
        }
        return provided;
    }

    /**
     * Deletes in list order and sums the task rows removed; an empty list gives 0. An exception
     * stops the loop, leaving earlier deletions in place.
     */
    public int deleteTasks(@NonNull List<Task> tasksNoTime) throws SQLException {
        int deleted = 0;
        for (Task task : tasksNoTime) {
            deleted += deleteTask(task);
        }
        return deleted;
    }

    /**
     * Finds the first task whose schedule criteria matches the given trigger
     *
     * @param triggerTime Existing schedule time
     * @param triggerId   provided trigger id
     * @return the corresponding task
     */
    @Nullable
    public Task findTaskByCriteria(long triggerTime, int triggerId) {
        // Uses the exact trigger id, not the base id, and keeps criteria that started at or before
        // triggerTime; ascending order makes the earliest such criteria drive the first joined
        // task. Returns null on no match or on error.
        try {
            Dao<Task, ?> taskDao = getDao(Task.class);
            QueryBuilder<Task, ?> taskQueryBuilder = taskDao.queryBuilder();
            Dao<ScheduleCriteria, ?> scheduleDao = getDao(ScheduleCriteria.class);
            QueryBuilder<ScheduleCriteria, ?> schedulerQueryBuilder = scheduleDao.queryBuilder();
            schedulerQueryBuilder.orderBy("start_timestamp", true)
                    .where()
                    .le("start_timestamp", triggerTime)
                    .and()
                    .eq("trigger_id", triggerId);
            return taskQueryBuilder.join(schedulerQueryBuilder).queryForFirst();
        } catch (SQLException e) {
            EQLog.w("V3D-EQ-DB", "Cannot access table " + e);
        }
        return null;
    }

    /**
     * Four outcomes: no existing task inserts and returns create's count; an existing task with
     * keepExisting returns 0 untouched; an existing task with both criteria present gets its ids
     * copied so the criteria and task rows are overwritten in place; if either criteria is null,
     * nothing is written and 0 is returned.
     */
    public int saveTask(@NonNull Task task, boolean keepExisting) throws SQLException {
        Dao<Task, ?> taskDao = getDao(Task.class);
        Task existingTask = findExistingTask(task);
        if (existingTask != null) {
            if (!keepExisting) {
                ScheduleCriteria previous = existingTask.getScheduleBundle(),
                        actual = task.getScheduleBundle();
                if (actual != null && previous != null) {
                    task.setId(existingTask.getId());
                    actual.setId(previous.getId()); //IMPORTANT: Set id to previous's
                    getDao(ScheduleCriteria.class).update(actual);
                    return updateTask(taskDao, task);
                }
            }
        } else {
            return insertTask(taskDao, task);
        }
        return 0;
    }

    /**
     * Visible for tests; only the task row count from dao.create is returned, not the criteria
     * write.
     */
    @VisibleForTesting
    int insertTask(@NonNull Dao<Task, ?> dao, @NonNull Task task) throws SQLException {
        // kpis.db creates its tables from the same table configs, and their foreign fields keep
        // the DAO of the last database that used them: the criteria is written here first.
        ScheduleCriteria criteria = task.getScheduleBundle();
        if (criteria != null) {
            // A rebuilt task may carry the id of its row deleted after the run: created again
            getDao(ScheduleCriteria.class).createOrUpdate(criteria);
        }
        return dao.create(task);
    }

    /**
     * Delete a criteria for a specific trigger.
     *
     * @param criteria Criteria to delete
     */
    public void deleteCriteria(ScheduleCriteria criteria) {
        // The deleted row count is only logged, and a SQLException is logged too, so callers never
        // learn whether the row went.
        try {
            EQLog.v("V3D-EQ-DB", "criteria deletion status : " +
                    getDao(ScheduleCriteria.class).delete(criteria));
        } catch (SQLException e) {
            EQLog.i("V3D-EQ-DB", "Failed to delete criteria from DB : " + e.getMessage());
        }
    }

    /**
     * Find the first schedule criteria ever met for this trigger id
     *
     * @param triggerId id provided
     * @return first criteria found, null otherwise
     */
    @Nullable
    public ScheduleCriteria findFirstCriteria(int triggerId) {
        // Unlike findMoreRecentCriteria, past start times are not excluded: this returns the
        // earliest criteria stored for the exact trigger id. Any exception is logged and gives
        // null.
        try {

            return getDao(ScheduleCriteria.class).queryBuilder()
                    .orderBy("start_timestamp", true)
                    .where()
                    .eq("trigger_id", triggerId)
                    .queryForFirst();
        } catch (Exception e) {
            EQLog.w("V3D-EQ-DB", "Failed to retrieve the first met criteria for trigger id " + triggerId);
        }
        return null;
    }

    /**
     * Search for and delete all criteria that are no longer referenced by a task.
     */
    public void cleanOrphanCriteria() {
        // Removes every criteria whose schedule_criteria_id is absent from the Task table's
        // schedule_criteria column, using a subquery. Failures are logged and the table stays as
        // it was.
        try {
            Dao<ScheduleCriteria, ?> criteriaDao = getDao(ScheduleCriteria.class);
            DeleteBuilder<ScheduleCriteria, ?> criteriaDeleteBuilder = criteriaDao.deleteBuilder();

            Dao<Task, ?> taskDao = getDao(Task.class);
            QueryBuilder<Task, ?> taskQueryBuilder = taskDao.queryBuilder();
            taskQueryBuilder.selectColumns("schedule_criteria");
            criteriaDeleteBuilder.where()
                    .notIn("schedule_criteria_id", taskQueryBuilder);

            //Delete
            int deleted = criteriaDeleteBuilder.delete();
            EQLog.v("V3D-EQ-DB", "Did clean " + deleted + " rows from the ScheduleCriteria table");
        } catch (SQLException | net.sqlcipher.SQLException e) {
            EQLog.w("V3D-EQ-DB", e.getMessage());
        }
    }
}
