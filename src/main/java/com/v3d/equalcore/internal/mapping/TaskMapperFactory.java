/*
 * Turns a task's stored configuration text into a TaskConfiguration by choosing a deserializer
 * from the task's numeric entity identifier. Each of the sixteen serializers is created once with
 * the factory and held in a final field, so every call to fromTask reuses the same instances.
 * fromTask reads the content first and stops with null when there is none. It then maps
 * identifiers 1 to 16 one to one onto those fields, and any other identifier also yields null. The
 * result is whatever the chosen serializer returns for that text.
 */
package com.v3d.equalcore.internal.mapping;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.tasks.TaskConfiguration;
import com.v3d.equalcore.internal.taskmanager.tasks.serializer.ScenarioScriptSerializer;
import com.v3d.equalcore.internal.task.serializer.TaskEntitySerializer;
import com.v3d.equalcore.internal.taskmanager.tasks.serializer.ReverseGeocodingTaskSerializer;
import com.v3d.equalcore.internal.taskmanager.tasks.serializer.SpoolerTaskSerializer;
import com.v3d.equalcore.internal.task.serializer.LocationTaskSerializer;
import com.v3d.equalcore.internal.task.serializer.LogTaskSerializer;
import com.v3d.equalcore.internal.taskmanager.tasks.serializer.TicketTaskSerializer;
import com.v3d.equalcore.internal.taskmanager.tasks.serializer.BatteryTaskConfigSerializer;
import com.v3d.equalcore.internal.taskmanager.tasks.serializer.DatTaskConfigSerializer;
import com.v3d.equalcore.internal.task.serializer.QuestionnaireTaskSerializer;
import com.v3d.equalcore.internal.task.serializer.RoamingTaskSerializer;
import com.v3d.equalcore.internal.taskmanager.tasks.serializer.PostProcessingTaskSerializer;
import com.v3d.equalcore.internal.taskmanager.tasks.serializer.RatTaskConfigSerializer;
import com.v3d.equalcore.internal.taskmanager.tasks.serializer.TransitionTaskSerializer;
import com.v3d.equalcore.internal.task.serializer.TechnoTaskSerializer;
import com.v3d.equalcore.internal.task.serializer.TaskEntitySerializer2;
import com.v3d.equalcore.internal.task.Task;

/**
 * Factory in charge of finding the correct serializer to use to transform
 * the configuration content of a Task into a StoredTask.
 * The content is generic and needs to be interpreted depending on the task entity identifier.
 */
public class TaskMapperFactory {

    /**
     * All serializer fields are built when the factory is constructed. Three of them are protected
     * rather than private, so subclasses and classes in this package can reach them.
     */
    @NonNull
    private final ReverseGeocodingTaskSerializer jobProbe = new ReverseGeocodingTaskSerializer();
    @NonNull
    protected final TransitionTaskSerializer speedProbe = new TransitionTaskSerializer();
    @NonNull
    private final ScenarioScriptSerializer locationProbe = new ScenarioScriptSerializer();
    @NonNull
    private final SpoolerTaskSerializer kpiProbe = new SpoolerTaskSerializer();
    /**
     * Used for identifier 3, the only case that calls fromJson instead of deserialize.
     */
    @NonNull
    private final TaskEntitySerializer2 timerProbe = new TaskEntitySerializer2();
    @NonNull
    private final TaskEntitySerializer imageProbe = new TaskEntitySerializer();
    @NonNull
    private final DatTaskConfigSerializer pingProbe = new DatTaskConfigSerializer();
    @NonNull
    private final LogTaskSerializer cellProbe = new LogTaskSerializer();
    @NonNull
    protected final LocationTaskSerializer batteryProbe = new LocationTaskSerializer();
    @NonNull
    private final BatteryTaskConfigSerializer orderProbe = new BatteryTaskConfigSerializer();
    @NonNull
    private final RoamingTaskSerializer heartProbe = new RoamingTaskSerializer();
    @NonNull
    private final TicketTaskSerializer networkProbe = new TicketTaskSerializer();
    @NonNull
    private final TechnoTaskSerializer flowProbe = new TechnoTaskSerializer();
    @NonNull
    private final PostProcessingTaskSerializer routeProbe = new PostProcessingTaskSerializer();
    @NonNull
    private final RatTaskConfigSerializer rssiProbe = new RatTaskConfigSerializer();
    @NonNull
    protected final QuestionnaireTaskSerializer dataProbe = new QuestionnaireTaskSerializer();



        /**
     * Deserializes the configuration content of the task with the serializer matching its entity identifier.
     * @param task the Task to deserialize
     * @return the StoredTask, or null if the task has no content or an unknown identifier
     */
    @Nullable
    public TaskConfiguration fromTask(@NonNull Task task) {
        // The content is read once and reused by every branch below, so the single null check
        // covers all sixteen serializers.
        final String taskContent = task.getTaskEntityConfigurationContent();
        // Null content returns before the identifier is examined, so even a known identifier
        // yields null here. An empty string is not caught and is handed to the serializer.
        if (taskContent == null) {
            return null;
        }

        // For example, a task with identifier 7 and non-null content returns networkProbe's result
        // for that content. Identifiers such as 0 or 17 fall through to default.
        switch (task.getTaskEntityIdentifier()) {
            case 1:
                return kpiProbe.deserialize(taskContent);
            case 2:
                return cellProbe.deserialize(taskContent);
            case 3:
                return timerProbe.fromJson(taskContent);
            case 4:
                return jobProbe.deserialize(taskContent);
            case 5:
                return locationProbe.deserialize(taskContent);
            case 6:
                return batteryProbe.deserialize(taskContent);
            case 7:
                return networkProbe.deserialize(taskContent);
            case 8:
                return heartProbe.deserialize(taskContent);
            case 9:
                return speedProbe.deserialize(taskContent);
            case 10:
                return imageProbe.deserialize(taskContent);
            case 11:
                return orderProbe.deserialize(taskContent);
            case 12:
                return rssiProbe.deserialize(taskContent);
            case 13:
                return pingProbe.deserialize(taskContent);
            case 14:
                return dataProbe.deserialize(taskContent);
            case 15:
                return flowProbe.deserialize(taskContent);
            case 16:
                return routeProbe.deserialize(taskContent);
            default:
                break;
        }
        // Reached only through the default branch, since every numbered case returns directly.
        return null;
    }
}
