package com.v3d.equalcore.internal.mapping;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.scheduling.tasks.StoredTask;
import com.v3d.equalcore.internal.scheduling.tasks.serializer.GpsTaskSerializer;
import com.v3d.equalcore.internal.scheduling.tasks.serializer.ImageTaskSerializer;
import com.v3d.equalcore.internal.scheduling.tasks.serializer.JobTaskSerializer;
import com.v3d.equalcore.internal.scheduling.tasks.serializer.KpiTaskSerializer;
import com.v3d.equalcore.internal.task.serializer.LocationTaskSerializer;
import com.v3d.equalcore.internal.task.serializer.LogTaskSerializer;
import com.v3d.equalcore.internal.scheduling.tasks.serializer.NetworkTaskSerializer;
import com.v3d.equalcore.internal.scheduling.tasks.serializer.OrderTaskSerializer;
import com.v3d.equalcore.internal.scheduling.tasks.serializer.PingTaskSerializer;
import com.v3d.equalcore.internal.task.serializer.QuestionnaireTaskSerializer;
import com.v3d.equalcore.internal.task.serializer.RoamingTaskSerializer;
import com.v3d.equalcore.internal.scheduling.tasks.serializer.RouteTaskSerializer;
import com.v3d.equalcore.internal.scheduling.tasks.serializer.RssiTaskSerializer;
import com.v3d.equalcore.internal.scheduling.tasks.serializer.SpeedTaskSerializer;
import com.v3d.equalcore.internal.task.serializer.TechnoTaskSerializer;
import com.v3d.equalcore.internal.scheduling.tasks.serializer.TimerTaskSerializer;
import com.v3d.equalcore.internal.task.Task;

/**
 * Factory in charge of finding the correct serializer to use to transform
 * the configuration content of a Task into a StoredTask.
 * The content is generic and needs to be interpreted depending on the task entity identifier.
 */
public class TaskMapperFactory {

    /**
     * Each serializer is created once per factory and reused for every call to fromTask.
     */
    @NonNull
    private final JobTaskSerializer jobProbe = new JobTaskSerializer();
    /**
     * Protected serializers can also be reached from subclasses and from this package. The private
     * ones are used only by this class.
     */
    @NonNull
    protected final SpeedTaskSerializer speedProbe = new SpeedTaskSerializer();
    @NonNull
    private final GpsTaskSerializer locationProbe = new GpsTaskSerializer();
    @NonNull
    private final KpiTaskSerializer kpiProbe = new KpiTaskSerializer();
    @NonNull
    private final TimerTaskSerializer timerProbe = new TimerTaskSerializer();
    @NonNull
    private final ImageTaskSerializer imageProbe = new ImageTaskSerializer();
    @NonNull
    private final PingTaskSerializer pingProbe = new PingTaskSerializer();
    @NonNull
    private final LogTaskSerializer cellProbe = new LogTaskSerializer();
    @NonNull
    protected final LocationTaskSerializer batteryProbe = new LocationTaskSerializer();
    @NonNull
    private final OrderTaskSerializer orderProbe = new OrderTaskSerializer();
    @NonNull
    private final RoamingTaskSerializer heartProbe = new RoamingTaskSerializer();
    @NonNull
    private final NetworkTaskSerializer networkProbe = new NetworkTaskSerializer();
    @NonNull
    private final TechnoTaskSerializer flowProbe = new TechnoTaskSerializer();
    @NonNull
    private final RouteTaskSerializer routeProbe = new RouteTaskSerializer();
    @NonNull
    private final RssiTaskSerializer rssiProbe = new RssiTaskSerializer();
    @NonNull
    protected final QuestionnaireTaskSerializer dataProbe = new QuestionnaireTaskSerializer();



        /**
     * Deserializes the configuration content of the task with the serializer matching its entity identifier.
     * @param task the Task to deserialize
     * @return the StoredTask, or null if the task has no content or an unknown identifier
     */
    @Nullable
    public StoredTask fromTask(@NonNull Task task) {
        // The raw configuration is only interpreted once the entity identifier below has selected
        // a serializer.
        final String taskContent = task.getTaskEntityConfigurationContent();
        // A task without content yields null before any serializer runs, so deserialize never
        // receives null from this method.
        if (taskContent == null) {
            return null;
        }

        // Each identifier from 1 to 16 maps to exactly one serializer. Content already stored
        // under an identifier is read back through this mapping, so changing a case number or its
        // serializer changes how existing tasks deserialize.
        switch (task.getTaskEntityIdentifier()) {
            case 1:
                return kpiProbe.deserialize(taskContent);
            case 2:
                return cellProbe.deserialize(taskContent);
            case 3:
                return timerProbe.deserialize(taskContent);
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
            // Identifiers outside 1 to 16 raise no error here. They fall through to the null
            // result.
            default:
                break;
        }
        // This null covers unknown identifiers, so callers see the same result as for a task with
        // no content.
        return null;
    }
}
