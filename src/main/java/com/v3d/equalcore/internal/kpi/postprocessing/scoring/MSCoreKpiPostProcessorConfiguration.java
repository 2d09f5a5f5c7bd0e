/*
 * Configures mscore scoring post-processing around a protobuf MScoreConfiguration and creates the
 * ScoringPostProcessor that runs it. shouldPostProcessKpi selects KPIs whose mscore is missing or
 * whose shooter termination state and computed results show that scoring still has to be done. The
 * getters give the processor its url, samples, expiration and timeout, with a fallback timeout
 * when none is set. updateKpi stamps the shooter with termination id 5 and the "maximum attempts
 * number reached" message before delegating to the base class, and that message is one that
 * shouldPostProcessKpi treats as final.
 */
package com.v3d.equalcore.internal.kpi.postprocessing.scoring;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessingTrackerFile;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessorCallback;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessorConfiguration;
import com.v3d.equalcore.internal.kpi.proto.ProtocolBufferWrapper;
import com.v3d.postprocessingkpi.proto.model.MScoreConfiguration;

import fr.v3d.model.proto.Int32Value;
import fr.v3d.model.proto.Kpi;
import fr.v3d.model.proto.Mscore;
import fr.v3d.model.proto.Shooter;
import fr.v3d.model.proto.StringValue;

import java.util.List;

public class MSCoreKpiPostProcessorConfiguration extends KpiPostProcessorConfiguration<ScoringPostProcessor> {

    public static final int DEFAULT_MAX_RETRIES = 5;
    public static final int DEFAULT_TIMEOUT_IN_MS = 10_000;

    @NonNull
    private final MScoreConfiguration mMscoreConfiguration;

    public MSCoreKpiPostProcessorConfiguration(@NonNull MScoreConfiguration mscoreConfiguration) {
        // retry and max_retries are passed straight into the int parameters, with no default
        // applied here.
        this(mscoreConfiguration.retry, mscoreConfiguration.max_retries, null, mscoreConfiguration);
    }

    @VisibleForTesting
    public MSCoreKpiPostProcessorConfiguration(int initRetryCount, int maxRetries,
                                               @Nullable List<KpiPostProcessorConfiguration<?>> dependendConfigurationList, @NonNull MScoreConfiguration mscoreConfiguration) {
        super(initRetryCount, maxRetries, dependendConfigurationList);

        EQLog.d("V3D-KPI-POSTPROCESSING", "init mscore post process config with retry count : " + mscoreConfiguration.retry);

        mMscoreConfiguration = mscoreConfiguration;
    }

    @NonNull
    public MScoreConfiguration getMscoreConfiguration() {
        return mMscoreConfiguration;
    }

    /**
     * True only when all nine result fields of the shooter are null.
     */
    private boolean areMscoreComputedResultsEmpty(@NonNull Shooter shooter) {
        return (shooter.date_iso8601_with_timezone == null) &&
                (shooter.process_identifier == null) &&
                (shooter.tcp_congestion_control_machine == null) &&
                (shooter.jitter_buffer_overflow == null) &&
                (shooter.jitter_buffer_underrun == null) &&
                (shooter.root_cause_analysis_1 == null) &&
                (shooter.root_cause_analysis_2 == null) &&
                (shooter.root_cause_analysis_3 == null) &&
                (shooter.th == null);
    }

    /**
     * Returns true when the message matches none of the three listed failure messages, including
     * when it is null.
     */
    private boolean isCodeMessageInValid(@Nullable String codeMsg) {
        return !"Data computation failed (no results found)".equals(codeMsg) &&
                !"Data computation failed failed to parse sample results".equals(codeMsg) &&
                !"Data computation failed maximum attempts number reached".equals(codeMsg);
    }

    /**
     * Traced cases: null shooter gives true, missing terminaison_id gives true, id 3 gives true,
     * id 5 with a message outside the three gives true, id 5 with one of them gives false, and any
     * other id gives false.
     */
    private boolean isKpiStatusInvalid(@Nullable Shooter shooter) {
        if (shooter != null) {
            Integer terminationState = ProtocolBufferWrapper.getValue(shooter.terminaison_id);
            String msgCode = ProtocolBufferWrapper.getValue(shooter.terminaison_codemsg);
            // check terminaison_id present
            // check terminaison_code value
            return terminationState == null || (terminationState == 3) || ((terminationState == 5) && isCodeMessageInValid(msgCode));
        }
        return true;
    }

    @Override
    protected boolean shouldPostProcessKpi(@NonNull Kpi kpi) {
        Mscore mscore = kpi.mscore;
        Shooter shooter = mscore != null ? mscore.shooter : null;
        // A missing mscore or shooter always selects the KPI. Example: shooter with terminaison_id
        // 3, mscore_module set and th set gives a status check of true, but the module and results
        // are present, so the result is false.
        return mscore == null || shooter == null || (isKpiStatusInvalid(shooter) && (mscore.mscore_module == null || areMscoreComputedResultsEmpty
                (shooter)));
    }

    long getExpiration() {
        return mMscoreConfiguration.expiration;
    }

    /**
     * Reads max_retries directly from the protobuf rather than from the value given to the base
     * class.
     */
    public int getMaxRetries() {
        return mMscoreConfiguration.max_retries;
    }

    @Nullable
    String getUrl() {
        return mMscoreConfiguration.url;
    }

    @Nullable
    String getSamples() {
        return mMscoreConfiguration.samples.value;
    }

    @Override
    public int getTimeOutMillis() {
        Integer timeout = mMscoreConfiguration.timeout;
        // An unset timeout falls back to 10_000 / 2, which is 5000 ms.
        return timeout != null ? timeout : DEFAULT_TIMEOUT_IN_MS / 2;
    }

    @Override
    public void updateKpi(@NonNull KpiPostProcessingTrackerFile fileStorage, @Nullable Kpi kpi) {
        // Fall back to the kpi stored in the tracker file
        Kpi kpiToUpdate = (kpi != null) ? kpi : fileStorage.getPostProcessingTracker().kpi;
        // With no kpi from either source, or no mscore part, nothing is written and the base
        // updateKpi is not called.
        if (kpiToUpdate != null) {
            Mscore mscore = kpiToUpdate.mscore;
            if (mscore != null) {
                // Update termination infos of shooter step
                super.updateKpi(fileStorage, kpiToUpdate.newBuilder()
                        .mscore(mscore.newBuilder()
                                .shooter((mscore.shooter != null ? mscore.shooter.newBuilder() : new Shooter.Builder())
                                        .terminaison_id(new Int32Value.Builder().value(5).build())
                                        .terminaison_codemsg(new StringValue.Builder().value("Data computation failed maximum attempts number reached").build())
                                        .build())
                                .build())
                        .build());
            }
        }
    }

    @NonNull
    @Override
    protected ScoringPostProcessor getPostProcessor(@NonNull Context context, @NonNull KpiPostProcessingTrackerFile ResultStorage, @NonNull KpiPostProcessorCallback callback, @Nullable KpiAnonymousFilter anonymousFilter) {
        // The file utils argument is passed as null; the anonymous filter is passed through.
        return new ScoringPostProcessor( ResultStorage, this, callback, null, anonymousFilter);
    }

    @Override
    public String toString() {
        return "MSCoreKpiPostProcessorConfiguration{" +
                "url=" + mMscoreConfiguration.url +
                "expiration=" + mMscoreConfiguration.expiration +
                "retry=" + mMscoreConfiguration.retry +
                "gps enabled=" + mMscoreConfiguration.gps_enabled +
                "sid=" + mMscoreConfiguration.sid +
                "timeout=" + mMscoreConfiguration.timeout +
                "}";
    }
}
