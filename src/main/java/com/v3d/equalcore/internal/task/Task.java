/*
 * Persists one task-manager task as a row of the "task" table through ORMLite annotations, with
 * its schedule kept in its own row and referenced by foreign key. The public constructor fills
 * everything except the id and the priority. ORMLite fills the id on insert and rebuilds rows on
 * read through the package-private no-arg constructor.
 */
package com.v3d.equalcore.internal.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.kernel.KernelMode;

/**
 * A task of the task manager, stored by ORMLite: which kind of task it is (its entity identifier),
 * the kernel mode that runs it, its serialized configuration and its schedule.
 */
@DatabaseTable(tableName = "task")
public class Task {

    /**
     * Assigned by the database when the row is inserted, so a task built with the public
     * constructor reads 0 here until it is saved or setId is called.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;

    @DatabaseField(columnName = "task_entity_identifier")
    private int taskEntityIdentifier;

    /**
     * The name of the kernel mode that runs the task.
     */
    @DatabaseField(columnName = "consumer_class")
    private String consumerClass;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "configuration", dataType = DataType.LONG_STRING)
    private String taskEntityConfigurationContent;

    /**
     * The public constructor never sets this, so a new task keeps priority 0 until setPriority is
     * called.
     */
    @DatabaseField(columnName = "priority")
    private int priority;

    /**
     * With foreignAutoCreate, the criteria row is inserted together with the task if it has no id
     * yet. With foreignAutoRefresh, its fields are loaded whenever a task is read. A null criteria
     * leaves the column empty.
     */
    @DatabaseField(columnName = "schedule_criteria", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private ScheduleCriteria scheduleBundle;

    Task() {
        // For ORMLite
    }

    public Task(int taskEntityIdentifier, @NonNull KernelMode consumer, String name, String configurationContent, @Nullable ScheduleCriteria scheduleBundle) {
        this.taskEntityIdentifier = taskEntityIdentifier;
        // Only the constant's name is stored, so renaming a KernelMode constant leaves existing
        // rows holding a name that no longer matches.
        this.consumerClass = consumer.name();
        this.name = name;
        this.taskEntityConfigurationContent = configurationContent;
        this.scheduleBundle = scheduleBundle;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTaskEntityIdentifier() {
        return taskEntityIdentifier;
    }

    public String getConsumerClass() {
        return consumerClass;
    }

    public String getName() {
        return name;
    }

    public String getTaskEntityConfigurationContent() {
        return taskEntityConfigurationContent;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Nullable
    public ScheduleCriteria getScheduleBundle() {
        return scheduleBundle;
    }

    @NonNull
    @Override
    public String toString() {
        return "Task{name=" + name + ", consumer=" + consumerClass + ", criteria=" + scheduleBundle + '}';
    }
}
