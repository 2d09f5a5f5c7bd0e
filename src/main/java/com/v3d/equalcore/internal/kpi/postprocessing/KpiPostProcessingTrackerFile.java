package com.v3d.equalcore.internal.kpi.postprocessing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.postprocessing.reversegeocoding.ReverseGeocodingPostProcessorConfiguration;
import com.v3d.equalcore.internal.kpi.postprocessing.scoring.MSCoreKpiPostProcessorConfiguration;
import com.v3d.postprocessingkpi.proto.model.MScoreConfiguration;
import com.v3d.postprocessingkpi.proto.model.PostProcessingTracker;
import com.v3d.postprocessingkpi.proto.model.ReverseGeocodingConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class will be used to keep a replica of the Kpi pojo to care about in a file tracker
 * <p>
 * See {@link #mPostProcessingTracker} for the protobuf of the Kpi concerned
 * <p>
 * See also {@link #mKpiPostProcessorConfigurations} that is dynamically built in
 * the {@link #KpiPostProcessingTrackerFile(File, PostProcessingTracker)} constructor
 *
 */
public class KpiPostProcessingTrackerFile
{

    /**
     * The file
     */
    @NonNull
    private final File mFile;

    /**
     * The protobuf to store in the file
     */
    @NonNull
    private PostProcessingTracker mPostProcessingTracker;

    /**
     * A list of configuration used by the Kpi to post process
     */
    @NonNull
    private final List<KpiPostProcessorConfiguration<? extends KpiPostProcessor<?,?>>> mKpiPostProcessorConfigurations = new ArrayList();

    /**
     * Builds one configuration per sub-configuration present in the tracker, mscore before reverse
     * geocoding; the engine walks them in this order. A tracker with neither sub-configuration
     * yields an empty list.
     */
    public KpiPostProcessingTrackerFile(@NonNull File file, @NonNull PostProcessingTracker postProcessingTracker)
    {
        mFile = file;
        mPostProcessingTracker = postProcessingTracker;

        if (postProcessingTracker.mscore_configuration != null)
        {
            add(new MSCoreKpiPostProcessorConfiguration(postProcessingTracker.mscore_configuration));
        }

        if (postProcessingTracker.reverse_geocoding_configuration != null)
        {
            add(new ReverseGeocodingPostProcessorConfiguration(postProcessingTracker.reverse_geocoding_configuration));
        }
    }

    /**
     * Null is ignored, so the list never holds a null entry.
     */
    private void add(@Nullable KpiPostProcessorConfiguration<? extends KpiPostProcessor<?, ?>> kpiPostProcessorConfiguration)
    {

        if (kpiPostProcessorConfiguration != null)
        {

            mKpiPostProcessorConfigurations.add(kpiPostProcessorConfiguration);
        }
    }

    @NonNull
    public File getFile()
    {
        return mFile;
    }

    /**
     * Returns the internal list itself, not a copy, so changes made through it affect this
     * tracker.
     */
    @NonNull
    public List<KpiPostProcessorConfiguration<? extends KpiPostProcessor<?, ?>>> getKpiPostProcessorConfigurations()
    {
        return mKpiPostProcessorConfigurations;
    }

    @NonNull
    public PostProcessingTracker getPostProcessingTracker()
    {
        return mPostProcessingTracker;
    }

    public void updatePostProcessingTracker(@NonNull PostProcessingTracker postProcessingTracker) {
        this.mPostProcessingTracker = postProcessingTracker;
    }

    /**
     * This method will be called when the post-process of the kpi is done and to increment the retry counter
     */
    void incrementRetry(KpiPostProcessorConfiguration kpiPostProcessorConfiguration)
    {
        // The in-memory counter is bumped first and then copied into the matching proto
        // sub-configuration, so the count written to the file survives a reload. Wire messages are
        // immutable, so the tracker is rebuilt and replaced. For example, retry 2 becomes 3 and
        // every other field is kept.
        kpiPostProcessorConfiguration.incrementRetry();

        if(kpiPostProcessorConfiguration instanceof MSCoreKpiPostProcessorConfiguration)
        {
            MScoreConfiguration mMscoreConfiguration = mPostProcessingTracker.mscore_configuration.newBuilder()
                    .retry(kpiPostProcessorConfiguration.getRetry()).build();

            updatePostProcessingTracker(mPostProcessingTracker.newBuilder().mscore_configuration(mMscoreConfiguration).build());
        }

        if(kpiPostProcessorConfiguration instanceof ReverseGeocodingPostProcessorConfiguration)
        {
            ReverseGeocodingConfiguration mReverseGeocodingConfiguration = mPostProcessingTracker.reverse_geocoding_configuration.newBuilder()
                    .retry(kpiPostProcessorConfiguration.getRetry()).build();

            updatePostProcessingTracker(mPostProcessingTracker.newBuilder().reverse_geocoding_configuration(mReverseGeocodingConfiguration).build());
        }
    }

    public void setPostProcessingTracker(@NonNull PostProcessingTracker mPostProcessingTracker) {
        this.mPostProcessingTracker = mPostProcessingTracker;
    }

    @Override
    public String toString() {
        return "KpiPostProcessingTrackerFile{" +
                "mFile=" + mFile +
                ", mPostProcessingTracker=" + mPostProcessingTracker +
                ", mKpiPostProcessorConfigurations=" + mKpiPostProcessorConfigurations +
                '}';
    }
}
