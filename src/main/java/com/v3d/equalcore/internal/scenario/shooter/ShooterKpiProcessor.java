/*
 * Turns a Shooter socket summary and sample snapshots, or a stored Mscore protobuf, into a
 * ShooterPostProcessingKpi. computeData serializes samples and records the update URL, maps the
 * socket summary and abort flag to a termination, and only when that termination code is 1 fetches
 * results from the server and applies RCA rules. getResult starts from the KPI part decoded from
 * the protobuf and redoes the fetch using the stored serialized samples. Both paths stop at the
 * first failing stage with its TerminationResult (3 for unreadable results, 5 for unparsable
 * samples, the mappers' codes otherwise) and end with code 1 on success.
 */
package com.v3d.equalcore.internal.scenario.shooter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.part.ShooterKpiPart;
import com.v3d.equalcore.internal.kpi.proto.ProtocolBufferWrapper;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.ShooterPartPojoAdapter;
import com.v3d.equalcore.internal.scenario.kpi.postprocessing.KpiSnapshot;
import com.v3d.equalcore.internal.scenario.kpi.postprocessing.SampleResultCodec;
import com.v3d.equalcore.internal.scenario.termination.ResultTerminationMapper;
import com.v3d.equalcore.internal.scenario.termination.SocketTerminationMapper;
import com.v3d.equalcore.internal.scenario.termination.TerminationResult;
import com.v3d.equalcore.internal.scenario.step.shooter.results.ResultResponse;
import com.v3d.equalcore.internal.scenario.step.shooter.results.RcaCauseComputation;
import com.v3d.equalcore.internal.scenario.step.shooter.results.ShooterKpiBuilder;
import com.v3d.equalcore.internal.scenario.step.shooter.results.ShooterResultFetcher;
import com.v3d.equalcore.internal.scenario.step.shooter.results.ShooterResultParser;
import com.v3d.equalcore.internal.scenario.step.shooter.results.ShooterResultValues;
import com.v3d.equalcore.internal.scenario.step.shooter.socket.ShooterSocketSummary;
import com.v3d.postprocessingkpi.proto.model.MScoreConfiguration;

import fr.v3d.model.proto.Mscore;
import fr.v3d.model.proto.Shooter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Builds a ShooterPostProcessingKpi either from a live session (computeData) or from stored
 * Mscore data (getResult).
 */
public class ShooterKpiProcessor {

    /**
     * The only state kept; both computeData and getResult apply RCA rules through it. Every other
     * collaborator is passed per call.
     */
    @NonNull
    private final RcaCauseComputation resultsProcessor;

    public ShooterKpiProcessor(@NonNull RcaCauseComputation resultsProcessor,
                               @Nullable ShooterScenarioConfig shooterScenarioConfig) {
        this.resultsProcessor = resultsProcessor;
    }

    /**
     * Compute the data, fetching the results from the server if needed
     * @return a {@link ShooterPostProcessingKpi} wrapping the result if OK, and a termination otherwise
     */
    @NonNull
    ShooterPostProcessingKpi computeData(@NonNull final ShooterSocketSummary socketSummary,
                                          @NonNull final ArrayList<KpiSnapshot> sampleResults,
                                          final long startTime,
                                          final long timeoutMs,
                                          final AtomicBoolean aborted,
                                          @NonNull final ShooterResultFetcher resultFetcher,
                                          @NonNull final SocketTerminationMapper terminationMapper,
                                          @NonNull final ShooterKpiBuilder kpiBuilder,
                                          @NonNull final ShooterResultParser resultParser,
                                          @NonNull final ShooterUrlBuilder urlBuilder,
                                          @NonNull final ResultTerminationMapper terminationParser) {
        EQLog.v("V3D-KPI-POSTPROCESSING", "computeData()");

        // Duration relative to the given start time; with now at 10000 and startTime 4000 this is
        // 6000 ms.
        final long scenarioExecutionDurationMs = System.currentTimeMillis() - startTime;
        final ShooterPostProcessingKpi.Builder builder = ShooterPostProcessingKpi.builder();
        // Samples are serialized before any early return, so every result carries them in the form
        // SampleResultCodec.deserialize reads back in getResult.
        builder.setSamples(new SampleResultCodec().serialize(sampleResults));

        // The same URL is stored in the result and used for the fetch below.
        final String url = urlBuilder.buildUpdateResultUrl();
        builder.setUrl(url);
        // Generate a termination
        final TerminationResult socketTermination = terminationMapper.compute(socketSummary, aborted.get());

        // Handle the termination
        if (socketTermination.getCode() != 1) {
            // A socket termination other than 1 skips the server fetch, so the KPI has no result
            // values and the response stays null.
            builder.setShooterKpiPart(kpiBuilder.buildKpi(startTime, scenarioExecutionDurationMs, socketSummary, socketTermination, null));
            return builder.build();
        }

        // OK, we can fetch the data
        final ResultResponse resultResponse = resultFetcher.fetchResults(url, sampleResults, timeoutMs);
        builder.setResultResponse(resultResponse);
        // NO_RESULTS_FOUND goes on to parsing like OK; any other state becomes a termination
        // computed from the abort flag and the response.
        if (resultResponse.getState() != ResultResponse.State.OK
                && resultResponse.getState() != ResultResponse.State.NO_RESULTS_FOUND) {
            builder.setShooterKpiPart(kpiBuilder.buildKpi(startTime, scenarioExecutionDurationMs, socketSummary, terminationParser.compute(aborted.get(), resultResponse), null));
            return builder.build();
        }

        // We have results (or not), we can apply the rules and build the kpi
        final ShooterResultValues resultValues = resultsProcessor.applyRcaRules(resultParser.parse(resultResponse.getData()), sampleResults);
        builder.setShooterResult(resultValues);

        if (resultValues == null) {
            // A null from the RCA rules ends the KPI with code 3 while keeping the response and
            // samples.
            builder.setShooterKpiPart(kpiBuilder.buildKpi(startTime, scenarioExecutionDurationMs, socketSummary, new TerminationResult(3, "Data computation failed (unknown content)"), null));
            return builder.build();
        }

        // Code 1 with the computed values marks a complete result.
        builder.setShooterKpiPart(kpiBuilder.buildKpi(startTime, scenarioExecutionDurationMs, socketSummary, new TerminationResult(1, null), resultValues));

        return builder.build();
    }

    /**
     * Fetch the result from the server using the given url
     * @param url the url to fetch
     * @return a {@link ShooterPostProcessingKpi} wrapping the response
     */
    @NonNull
    public ShooterPostProcessingKpi getResult(final long startTime,
                                               @NonNull final ShooterResultFetcher resultFetcher,
                                               @NonNull final ShooterKpiBuilder kpiBuilder,
                                               @NonNull final ShooterResultParser resultParser,
                                               @NonNull final String url,
                                               @Nullable final MScoreConfiguration mScoreConfiguration,
                                               @Nullable final Mscore mscore,
                                               @NonNull final ResultTerminationMapper terminationMapper) {

        EQLog.v("V3D-KPI-POSTPROCESSING", "attempt to get MScore Result from url : " + url);

        final ShooterPostProcessingKpi.Builder builder = ShooterPostProcessingKpi.builder();

        // Without Mscore data the result has only the builder's default empty KPI part, with no
        // URL, samples or response.
        if (mscore == null) {
            return builder.build();
        }

        final Shooter shooter = mscore.shooter;

        final ShooterPartPojoAdapter shooterProtocolBufferMapper = new ShooterPartPojoAdapter();
        // Unlike computeData, this path fills the KPI part decoded from the protobuf through
        // fillKpi instead of building a new one with buildKpi.
        final ShooterKpiPart shooterKpiPart = shooterProtocolBufferMapper.generateKpiFromProtocolBuffer(shooter);
        shooterKpiPart.setScoreModule(ProtocolBufferWrapper.getValue(mscore.mscore_module));
        builder.setShooterKpiPart(shooterKpiPart);

        // Handle the sample results
        if (mScoreConfiguration == null || mScoreConfiguration.samples == null) {
            // Without stored samples no fetch is made, and the decoded KPI part is returned as is.
            return builder.build();
        }

        // The stored samples are sent as the request body and also deserialized for the RCA rules.
        final String samplesResult = ProtocolBufferWrapper.getValue(mScoreConfiguration.samples);

        // We have samples, we can try to fetch the data
        final ResultResponse resultResponse = resultFetcher.fetchResultsFromBody(url, samplesResult, startTime);
        builder.setResultResponse(resultResponse);
        // Deserialization happens after the fetch, so even when it fails the result keeps the
        // server response.
        final SampleResultCodec.DeserializeResult deserializeResult = new SampleResultCodec().deserialize(samplesResult);
        EQLog.v("V3D-KPI-POSTPROCESSING", "getResult() response = " + resultResponse.getState());

        if (!deserializeResult.isSuccess()) {
            EQLog.w("V3D-KPI-POSTPROCESSING", "Failed to parse samples for reason : " + deserializeResult.getError());
            // A sample parse failure ends with code 5 regardless of the response state.
            builder.setShooterKpiPart(kpiBuilder.fillKpi(shooterKpiPart, null, new TerminationResult(5, "Data computation failed failed to parse sample results")));
            return builder.build();
        }
        final ArrayList<KpiSnapshot> samples = deserializeResult.getSamples();

        // Unlike computeData, NO_RESULTS_FOUND is not accepted here. Every non-OK state maps to a
        // termination with the abort flag false.
        if (resultResponse.getState() != ResultResponse.State.OK) {
            builder.setShooterKpiPart(kpiBuilder.fillKpi(shooterKpiPart, null, terminationMapper.compute(false ,resultResponse)));
            return builder.build();
        }

        // We have results (or not), we can apply the rules and build the kpi
        final ShooterResultValues resultValues = resultsProcessor.applyRcaRules(resultParser.parse(resultResponse.getData()), samples);
        builder.setShooterResult(resultValues);

        if (resultValues == null) {
            // A null from the RCA rules ends with code 3, as in computeData.
            builder.setShooterKpiPart(kpiBuilder.fillKpi(shooterKpiPart, null, new TerminationResult(3, "Data computation failed (unknown content)")));
            return builder.build();
        }

        builder.setShooterKpiPart(kpiBuilder.fillKpi(shooterKpiPart, resultValues, new TerminationResult(1, null)));

        return builder.build();
    }
}
