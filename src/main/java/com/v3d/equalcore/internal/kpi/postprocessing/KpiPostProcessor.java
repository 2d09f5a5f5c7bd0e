package com.v3d.equalcore.internal.kpi.postprocessing;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.wire.Message;
import com.v3d.android.library.logger.EQLog;
import com.v3d.postprocessingkpi.proto.model.PostProcessingTracker;

import java.util.concurrent.Callable;

/**
 * This class represents a Post-Processor of a Kpi used by a kpi to process some steps it needs after its creation
 * <p>
 * Each Kpi POST Processor uses a {@link KpiPostProcessorConfiguration} that tells whether the post processor should run
 * <p>
 * Each Kpi POST Processor provides a task through {@link #getCallable()}
 * <p>
 *
 * @param <C>, {@link #mConfiguration} , The configuration used by this post processor
 * @param <T>, The message used to update the tracker
 */
public abstract class KpiPostProcessor<C extends KpiPostProcessorConfiguration, T extends Message>
{

    /**
     * TAG for this class
     */
    private String TAG = "V3D-KPI-POSTPROCESSING";

    /**
     * A configuration object linked to this post processor
     */
    @NonNull
    protected final C mConfiguration;

    /**
     * The tracker file which contains the {@link PostProcessingTracker} to care about
     */
    @NonNull
    protected final KpiPostProcessingTrackerFile mKpiPostProcessingTrackerFile;

    /**
     * A Lock to update Post Processing tracker
     */
    private static final Object LOCK = new Object();

    /**
     * The callback associated to this Post Processor to call when the work is done (retries, etc)
     */
    @NonNull
    protected final KpiPostProcessorCallback mCallback;


    public KpiPostProcessor(@NonNull KpiPostProcessingTrackerFile kpiPostProcessingTrackerFile, @NonNull C kpiPostProcessorConfiguration, @NonNull KpiPostProcessorCallback kpiPostProcessorCallback)
    {
        this.mKpiPostProcessingTrackerFile = kpiPostProcessingTrackerFile;
        this.mConfiguration = kpiPostProcessorConfiguration;
        this.mCallback = kpiPostProcessorCallback;
    }

    /**
     * See {@link #mCallback} for the final result of this Kpi Post Processor
     */
    @CallSuper
    protected void stop()
    {

        // Reports completion without changing the tracker. The callback still counts this as one
        // attempt and saves the file.
        mCallback.onPostProcessStepCompleted(mKpiPostProcessingTrackerFile, mConfiguration, this);
    }

    /**
     * See {@link #mCallback} for the final result of this Kpi Post Processor
     */
    protected boolean update(@Nullable T result)
    {
        // Only a non-null result replaces the tracker. The step is reported as completed either
        // way, and true is always returned.
        EQLog.v(TAG, "update()");

        // LOCK is static, so tracker updates are serialized across every processor instance. The
        // callback then takes the engine's own lock, so the order is always processor lock, then
        // engine lock.
        synchronized (LOCK)
        {
            if (result != null)
            {
                mKpiPostProcessingTrackerFile.setPostProcessingTracker(internalUpdate(result));
            }

            mCallback.onPostProcessStepCompleted(mKpiPostProcessingTrackerFile, mConfiguration, this);

            return true;
        }
    }


    /**
     * The returned tracker replaces the stored one wholesale, so it has to carry over every field
     * it does not change.
     */
    @NonNull
    protected abstract PostProcessingTracker internalUpdate(@NonNull final T result);


    /**
     * Return the task run by the engine for this post processor
     *
     * @return The task to run
     */
    protected abstract Callable<KpiPostProcessorResult> getCallable();
}
