/*
 * Holds the outcome of Shooter post processing: the KPI part, the server response, the RCA values,
 * the serialized samples and the update URL. Instances are only built through the Builder and have
 * no setters; ShooterKpiProcessor fills the builder stage by stage, so fields for stages that were
 * never reached stay null, except the KPI part, which defaults to an empty one.
 * shouldKeepForPostProcessing uses the response state, end id and result to decide whether the
 * result is kept for post processing.
 */
package com.v3d.equalcore.internal.scenario.shooter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.part.ShooterKpiPart;
import com.v3d.equalcore.internal.scenario.step.shooter.results.ResultResponse;
import com.v3d.equalcore.internal.scenario.step.shooter.results.ShooterResultValues;

public class ShooterPostProcessingKpi {

    @Nullable
    private ResultResponse resultResponse;

    @Nullable
    private ShooterResultValues shooterResult;

    @Nullable
    private String samples;

    @Nullable
    private String url;

    public static Builder builder() {
        return new Builder();
    }

    @Nullable
    String getUrl() {
        return url;
    }

    @Nullable
    String getSamples() {
        return samples;
    }

    @NonNull
    public ShooterKpiPart getShooterKpiPart() {
        return shooterKpiPart;
    }

    /**
     * Verify if we should keep that kpi for post processing or not.
     * @return true for keeping, otherwise false
     */
    boolean shouldKeepForPostProcessing() {
        EQLog.v("V3D-KPI-POSTPROCESSING", "Should keep kpi for post processing ? resultResponse = " + resultResponse + ", endId = " + shooterKpiPart.getEndId() + ", shooterResult = " + shooterResult);
        // Without a response it is kept unless end id is 2 and a result exists; computeData's
        // early exit on a socket termination never sets a result, so such results are always kept.
        if (resultResponse == null) {
            return shooterKpiPart.getEndId() != 2 || shooterResult == null;
        }

        // With a response it is kept only for a state outside these four; for example OK gives
        // false, while any other state gives true.
        return resultResponse.getState() != ResultResponse.State.OK
                && resultResponse.getState() != ResultResponse.State.MISSING_MSCORE_HEADER
                && resultResponse.getState() != ResultResponse.State.NO_RESULTS_FOUND
                && resultResponse.getState() != ResultResponse.State.WRONG_PARAMETERS;
    }

    /**
     * Copied from the builder, whose default is an empty part, so it is non-null unless a null is
     * passed to setShooterKpiPart.
     */
    @NonNull
    private ShooterKpiPart shooterKpiPart;

    private ShooterPostProcessingKpi(final Builder builder) {
        shooterKpiPart = builder.shooterKpiPart;
        resultResponse = builder.resultResponse;
        shooterResult = builder.shooterResult;
        samples = builder.samples;
        url = builder.url;
    }

    public static final class Builder {
        @Nullable
        private ResultResponse resultResponse;
        @Nullable
        private ShooterResultValues shooterResult;
        @Nullable
        private String samples;
        @Nullable
        private String url;

        /**
         * The default empty part is what getResult returns when mscore is null.
         */
        @NonNull
        private ShooterKpiPart shooterKpiPart = new ShooterKpiPart();

        /**
         * Can be called more than once; the last value given wins.
         */
        public Builder setShooterKpiPart(@NonNull final ShooterKpiPart val) {
            shooterKpiPart = val;
            return this;
        }

        public Builder setSamples(@Nullable final String val) {
            samples = val;
            return this;
        }

        public Builder setResultResponse(@Nullable final ResultResponse val) {
            resultResponse = val;
            return this;
        }

        public Builder setShooterResult(@Nullable final ShooterResultValues val) {
            shooterResult = val;
            return this;
        }

        /**
         * Returns void unlike the other setters, so it cannot be chained; computeData calls it as
         * a separate statement.
         */
        public void setUrl(@Nullable String url) {
            this.url = url;
        }

        /**
         * Copies the current field values, so later setter calls on this builder do not change an
         * instance already built.
         */
        public ShooterPostProcessingKpi build() {
            return new ShooterPostProcessingKpi(this);
        }
    }
}
