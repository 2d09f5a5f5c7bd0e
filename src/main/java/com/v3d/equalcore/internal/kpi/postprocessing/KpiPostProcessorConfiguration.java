package com.v3d.equalcore.internal.kpi.postprocessing;

import android.content.Context;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;

import fr.v3d.model.proto.Kpi;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a configuration to determine when a Kpi POST processor should be run
 * <p>
 * A POST Processor could have dependencies to a list of other Kpi POST Processors in order to tell to the Kpi POST Processor
 * to not start if the list of its dependencies are still running
 *
 */
public abstract class KpiPostProcessorConfiguration<T extends KpiPostProcessor<? extends KpiPostProcessorConfiguration<?>, ?>>
{

    /**
     * Default timeout of a post processor, also added to the global timeout of the engine
     */
    protected static final int POST_PROCESSING_GLOBAL_TIMEOUT_MILLIS = 5000;

    /**
     * List of other POST-Processors that needs to be finished before this one can execute
     */
    @NonNull
    private final List<KpiPostProcessorConfiguration<?>> mKpiPostProcessorConfigurationDependencies = new ArrayList<>();

    /**
     * The number maximum of retries that we could accept to run this Kpi POST Processor
     */
    private final int mMaxRetries;

    /**
     * The number of retries already done for this Kpi POST Processor
     */
    private int mRetry;

    /**
     * TAG for this class
     */
    private static final String TAG = "V3D-KPI-POSTPROCESSING";

    /**
     * Defaults to zero retries done, one allowed and no dependencies, so the processor runs at
     * most once.
     */
    public KpiPostProcessorConfiguration()
    {
        this(0, 1, null);
    }


    /**
     * A null dependency list means no dependencies. The given list is copied, so later changes to
     * it have no effect here.
     */
    public KpiPostProcessorConfiguration(int retry, int maxRetries, @Nullable List<KpiPostProcessorConfiguration<?>> kpiPostProcessorConfigurations)
    {
        mRetry = retry;
        mMaxRetries = maxRetries;
        if (kpiPostProcessorConfigurations != null)
        {
            mKpiPostProcessorConfigurationDependencies.addAll(kpiPostProcessorConfigurations);
        }
    }

    /**
     * Return the number of retries already done
     */
    public Integer getRetry()
    {
        return mRetry;
    }


    /**
     * Check if this could be run as a function of the number of retries or the dependencies or the result of {@link #shouldPostProcessKpi(Kpi)}
     */
    @CallSuper
    public boolean shouldRun(@NonNull Kpi kpi)
    {
        // Runs only while retries are below the maximum, no dependency still wants the kpi, and
        // this processor's own check accepts it. With a maximum of 3, retry values 0 to 2 may run.
        boolean areDependenciesValid = areDependenciesValid(kpi);
        boolean isKpiValid = shouldPostProcessKpi(kpi);
        EQLog.v(TAG, "shouldRun()? retry state = " + mRetry + "/" + mMaxRetries+ ", dependencies valid? = " + areDependenciesValid+", kpi invalid? = " + isKpiValid);
        //whether dependencies are valid and kpi valid and retry count is below threshold
        return mRetry < mMaxRetries && areDependenciesValid && isKpiValid;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void updateKpi(@NonNull KpiPostProcessingTrackerFile kpiPostProcessingTracker, @Nullable Kpi kpi)
    {

        // A null kpi leaves the tracker untouched. Otherwise only the kpi field is replaced and
        // the other tracker fields are kept.
        if (kpi != null)
        {
            //Copy the tracker file but let update the thing we care about
            kpiPostProcessingTracker.updatePostProcessingTracker(kpiPostProcessingTracker.getPostProcessingTracker().newBuilder()
                    .kpi(kpi)
                    .build());

            EQLog.i(TAG, "Update kpi after max attempts reached = " + kpi);
        }
    }

    /**
     * Check if this could be run as a function of the list of KPI Post Processors tasks that are still running
     */
    private boolean areDependenciesValid(@NonNull Kpi kpi)
    {
        // A dependency blocks this processor while its own shouldPostProcessKpi still accepts the
        // kpi; the dependency's retry count is not looked at. An empty dependency list is always
        // valid.
        boolean dependenciesValid = true;

        if (!mKpiPostProcessorConfigurationDependencies.isEmpty())
        {
            for (KpiPostProcessorConfiguration kpiPostProcessorConfiguration : mKpiPostProcessorConfigurationDependencies)
            {
                if (kpiPostProcessorConfiguration.shouldPostProcessKpi(kpi))
                {
                    dependenciesValid = false;
                    break;
                }
            }

        }

        return dependenciesValid;
    }

    /**
     * By default, returns {@link #POST_PROCESSING_GLOBAL_TIMEOUT_MILLIS}; override this method to set
     * some custom timeout in milliseconds
     */
    protected int getTimeOutMillis()
    {
        // This value is also summed by the engine into the invokeAll timeout, so raising it
        // lengthens the wait for every tracker using this configuration.
        return POST_PROCESSING_GLOBAL_TIMEOUT_MILLIS;
    }

    /**
     * Increment a tracker on the number of retries
     */
    void incrementRetry()
    {
        ++mRetry;
    }

    /**
     * Check if the current retries tracker has reached the maximum number of retries
     */
    boolean hasExceededMaxRetries()
    {
        // Mirrors the retry test in shouldRun: once this is true, shouldRun is false. With a
        // maximum of 1, a single increment is enough.
        return mRetry >= mMaxRetries;
    }


    protected abstract boolean shouldPostProcessKpi(@NonNull final Kpi kpi);

    @NonNull
    protected abstract T getPostProcessor(@NonNull final Context context, @NonNull final KpiPostProcessingTrackerFile kpiPostProcessorTracker, @NonNull final KpiPostProcessorCallback kpiPostProcessorCallback, @Nullable KpiAnonymousFilter kpiAnonymousFilter);


}
