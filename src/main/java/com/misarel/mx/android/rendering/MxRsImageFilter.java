/*
 * Groups RenderScript filters that bind one or more MxRenderTarget inputs and some settings to a
 * compiled script, then run a kernel over the destination target's allocation. Each filter is set
 * up through chained setters and creates its script in instantiateScriptImpl. In onApplyTo it
 * checks that the required inputs are set before it writes script globals and launches a kernel.
 * Targets are reached through getAllocation, so a target holding only a bitmap gets an allocation
 * built on first use. Some filters pass origin-and-size rectangles so the script can address a
 * sub-region, while others hand over whole allocations. The setters store values in fields that
 * nothing resets, so one instance can be run again with only some inputs changed.
 */
package com.misarel.mx.android.rendering;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import com.misarel.mx.android.ScriptC_alpha_merge;
import com.misarel.mx.android.ScriptC_alpha_mult;
import com.misarel.mx.android.ScriptC_dithered_alpha_scaling;
import com.misarel.mx.android.ScriptC_half_scale_filtered_downsample;
import com.misarel.mx.android.ScriptC_min_max_delta_luminosity_aggregation;
import com.misarel.mx.android.ScriptC_scaled_copy;
import com.misarel.mx.android.ScriptC_separable_downsample;
import com.misarel.mx.java.exceptions.ArgumentOutOfBoundsException;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NotImplementedException;

/**
 * RenderScript-based image filters that write into a destination MxRenderTarget.
 */
public final class MxRsImageFilter {

    /**
     * Private constructor: the class only serves as a namespace for its nested filters.
     */
    private MxRsImageFilter() {

    }

    // ***********************************************************************************

    public static final class ScaledCopy
              extends AbstractRsImageFilter<ScriptC_scaled_copy> {

        /**
         * Source target. It must be set, and must differ from the destination, before the filter
         * runs.
         */
        private MxRenderTarget  srcRt;

        public ScaledCopy
            (final RenderScript rs) {

            super(rs);
        }

        public ScaledCopy
            setInput(final MxRenderTarget input) {

            srcRt = input;
            return this;
        }

        @Override
        protected ScriptC_scaled_copy
            instantiateScriptImpl
                (final RenderScript rs) {

            return new ScriptC_scaled_copy(rs);
        }

        @Override
        protected void
            onApplyTo
                (final MxRenderTarget dstRt) {

            if (srcRt == null)
                throw new InvalidOperationException("srcRt == null");

            // Using one target as both source and destination is refused, because the kernel reads
            // srcRt while it writes dstRt's allocation.
            if (srcRt == dstRt)
                throw new InvalidOperationException("srcRt == dstRt");

            // Both rectangles are sent as (x, y, width, height), so the script receives the source
            // and output regions separately even when their sizes differ.
            script.set_inputRect(srcRt.getRect_Int4());
            script.set_inputAlloc(srcRt.getAllocation());
            script.set_outputRect(dstRt.getRect_Int4());
            // The kernel is launched over the destination allocation, so the destination's size
            // sets how many output cells are computed.
            script.forEach_copy_uchar4(dstRt.getAllocation());
        }
    }

    // ***********************************************************************************

    public static final class HalfScaleFilteredDownsample
              extends AbstractRsImageFilter<ScriptC_half_scale_filtered_downsample> {

        private MxRenderTarget  srcRt;

        public HalfScaleFilteredDownsample
            (final RenderScript rs) {

            super(rs);
        }

        public HalfScaleFilteredDownsample
            setInput(final MxRenderTarget input) {

            srcRt = input;
            return this;
        }

        @Override
        protected ScriptC_half_scale_filtered_downsample
            instantiateScriptImpl
                (final RenderScript rs) {

            return new ScriptC_half_scale_filtered_downsample(rs);
        }

        @Override
        protected void
            onApplyTo
                (final MxRenderTarget dstRt) {

            if (srcRt == null)
                throw new InvalidOperationException("srcRt == null");

            // Only the source dimensions are passed, not its rectangle, so the source origin has
            // no effect on this filter.
            script.set_inputAlloc(srcRt.getAllocation());
            script.set_inputDimensions(srcRt.getDimensions());
            script.forEach_downsample(dstRt.getAllocation());
        }
    }

    // ***********************************************************************************

    public static final class SeparableDownsample
        extends AbstractRsImageFilter<ScriptC_separable_downsample> {

        /**
         * Defaults to 2 and can never go below 2, because setAggregationSpan rejects smaller
         * values.
         */
        private int                 aggregationSpan;
        private MxRenderTarget      srcRt;
        /**
         * Selects which kernel onApplyTo launches. It has no default, so setPass must be called
         * before the first run.
         */
        private Pass                pass;

        public SeparableDownsample
            (final RenderScript rs) {

            super(rs);
            aggregationSpan = 2;
        }

        public SeparableDownsample setAggregationSpan(final int span) {
            if (span < 2)
                throw new ArgumentOutOfBoundsException("arg < 2");

            aggregationSpan = span;
            return this;
        }

        public SeparableDownsample setPass(final Pass newPass) {
            pass = newPass;
            return this;
        }

        public SeparableDownsample setInput(final MxRenderTarget input) {
            srcRt = input;
            return this;
        }

        @Override
        protected ScriptC_separable_downsample
            instantiateScriptImpl
            (final RenderScript rs) {

            return new ScriptC_separable_downsample(rs);
        }

        @Override
        protected void onApplyTo(final MxRenderTarget dstRt) {
            if (pass == null)
                throw new InvalidOperationException("pass == null");

            if (srcRt == null)
                throw new InvalidOperationException("srcRt == null");

            // The span and input are bound the same way for both passes; only the kernel that is
            // launched differs.
            script.set_aggregationSpan(aggregationSpan);
            script.set_inputAllocation(srcRt.getAllocation());

            // Each run executes a single pass, so covering both axes takes a separate run for each
            // Pass value, each with a destination of its own.
            switch (pass) {
                case DOWNSAMPLE_X:
                    script.forEach_downsampleX(dstRt.getAllocation());
                    break;
                case DOWNSAMPLE_Y:
                    script.forEach_downsampleY(dstRt.getAllocation());
                    break;
                default:
                    throw new NotImplementedException(pass);
            }
        }

        /**
         * The axis handled by one run of the filter.
         */
        public enum Pass {
            DOWNSAMPLE_X,
            DOWNSAMPLE_Y
        }
    }

    // ***********************************************************************************

    public static final class AlphaMult
          extends AbstractRsImageFilter<ScriptC_alpha_mult> {

        /**
         * Two separate inputs, each with its own rectangle, so their sizes and offsets may differ
         * from each other and from the destination.
         */
        private MxRenderTarget      alphaSrcRt;
        private MxRenderTarget      factorSrcRt;

        public AlphaMult
            (final RenderScript rs) {

            super(rs);
        }

        public AlphaMult
            setAlphaInput(final MxRenderTarget input) {

            alphaSrcRt = input;
            return this;
        }

        public AlphaMult
            setFactorInput(final MxRenderTarget input) {

            factorSrcRt = input;
            return this;
        }

        @Override
        protected ScriptC_alpha_mult
            instantiateScriptImpl
                (final RenderScript rs) {

            return new ScriptC_alpha_mult(rs);
        }

        @Override
        protected void
            onApplyTo
                (final MxRenderTarget dstRt) {

            if (alphaSrcRt == null)
                throw new InvalidOperationException("alphaSrcRt == null");

            if (factorSrcRt == null)
                throw new InvalidOperationException("factorSrcRt == null");

            // All input globals and the output rectangle are written before forEach_mult, so the
            // launch sees the current targets rather than those from an earlier run.
            script.set_alphaInputAlloc(alphaSrcRt.getAllocation());
            script.set_alphaInputRect(alphaSrcRt.getRect_Int4());
            script.set_factorInputAlloc(factorSrcRt.getAllocation());
            script.set_factorInputRect(factorSrcRt.getRect_Int4());
            script.set_outputRect(dstRt.getRect_Int4());
            script.forEach_mult(dstRt.getAllocation());
        }
    }

    // ***********************************************************************************

    public static final class DitheredAlphaScaling
        extends AbstractRsImageFilter<ScriptC_dithered_alpha_scaling> {

        /**
         * Boxed so that null means the value has not been set yet; onApplyTo refuses to run until
         * setMaxOutputAlpha has been called.
         */
        private Float maxOutputAlpha;
        private MxRenderTarget srcRt;

        public DitheredAlphaScaling
            (final RenderScript rs) {

            super(rs);
        }

        /**
         * The scaling value goes straight into the script global instead of a field. It therefore
         * takes effect at once and is not checked in onApplyTo.
         */
        public DitheredAlphaScaling setScaling(final float scaling) {
            script.set_scalingValue(scaling);
            return this;
        }

        public DitheredAlphaScaling setInput(final MxRenderTarget input) {
            srcRt = input;
            return this;
        }

        public DitheredAlphaScaling setMaxOutputAlpha(final float alpha) {
            maxOutputAlpha = alpha;
            return this;
        }

        @Override
        protected ScriptC_dithered_alpha_scaling
            instantiateScriptImpl
                (final RenderScript rs) {

            return new ScriptC_dithered_alpha_scaling(rs);
        }

        @Override
        protected void onApplyTo(final MxRenderTarget dstRt) {

            if (srcRt == null)
                throw new InvalidOperationException("srcRt == null");

            if (maxOutputAlpha == null)
                throw new InvalidOperationException("maxOutputAlpha == null");

            script.set_maxOutputAlpha(maxOutputAlpha);

            // When source and destination are the same target, the source is first copied into a
            // temporary allocation of the same Type, so the kernel reads an unchanging copy while
            // it writes. The copy is destroyed after the launch.
            if (srcRt == dstRt) {
                // In-place scaling: read from a temporary copy of the source
                final Allocation tmp = Allocation.createTyped(rs, srcRt.getAllocation().getType());
                tmp.copyFrom(srcRt.getAllocation());
                script.forEach_scaling(tmp, dstRt.getAllocation());
                tmp.destroy();
            }
            else {
                script.forEach_scaling(srcRt.getAllocation(), dstRt.getAllocation());
            }
        }
    }

    // ***********************************************************************************

    public static final class AlphaMerge
        extends AbstractRsImageFilter<ScriptC_alpha_merge> {

        /**
         * Each setting is a boxed Float, so an unset value stays null and is caught in onApplyTo.
         */
        private Float               srcStrengthA;
        private MxRenderTarget      srcRtA;
        private Float               srcStrengthB;
        private MxRenderTarget      srcRtB;
        private Float               maxBlendInputAlpha;

        public AlphaMerge
            (final RenderScript rs) {

            super(rs);
        }

        public AlphaMerge setStrengthA(final float strength) {
            srcStrengthA = strength;
            return this;
        }

        public AlphaMerge setStrengthB(final float strength) {
            srcStrengthB = strength;
            return this;
        }

        public AlphaMerge setInputA(final MxRenderTarget input) {
            srcRtA = input;
            return this;
        }

        public AlphaMerge setInputB(final MxRenderTarget input) {
            srcRtB = input;
            return this;
        }

        public AlphaMerge setMaxBlendInputAlpha(final float alpha) {
            maxBlendInputAlpha = alpha;
            return this;
        }

        @Override
        protected ScriptC_alpha_merge
            instantiateScriptImpl
                (final RenderScript rs) {

            return new ScriptC_alpha_merge(rs);
        }

        @Override
        protected void
            onApplyTo
                (final MxRenderTarget dstRt) {

            // All five required values are checked before any script global is written, so a
            // failed check leaves the script's earlier globals as they were.
            if (srcRtA == null)
                throw new InvalidOperationException("srcRtA == null");

            if (srcRtB == null)
                throw new InvalidOperationException("srcRtB == null");

            if (srcStrengthA == null)
                throw new InvalidOperationException("srcStrengthA == null");

            if (srcStrengthB == null)
                throw new InvalidOperationException("srcStrengthB == null");

            if (maxBlendInputAlpha == null)
                throw new InvalidOperationException("maxBlendInputAlpha == null");

            // Each input supplies an allocation, a rectangle and a strength; maxBlendInputAlpha
            // and the output rectangle complete the globals set before forEach_merge.
            script.set_inputAllocA(srcRtA.getAllocation());
            script.set_inputRectA(srcRtA.getRect_Int4());
            script.set_inputStrengthA(srcStrengthA);
            script.set_inputAllocB(srcRtB.getAllocation());
            script.set_inputRectB(srcRtB.getRect_Int4());
            script.set_inputStrengthB(srcStrengthB);
            script.set_maxBlendInputAlpha(maxBlendInputAlpha);
            script.set_outputRect(dstRt.getRect_Int4());

            script.forEach_merge(dstRt.getAllocation());
        }
    }

    // ***********************************************************************************
    // ** Min/Max Delta Luminosity Aggregation
    // ***********************************************************************************

    public static final class MinMaxDeltaLuminosityAggregation
            extends AbstractRsImageFilter<ScriptC_min_max_delta_luminosity_aggregation> {

        /**
         * Same span rule as SeparableDownsample: it defaults to 2 and never goes below 2.
         */
        private int             aggregationSpan;
        private MxRenderTarget  srcRt;
        private Pass            pass;

        public MinMaxDeltaLuminosityAggregation
            (final RenderScript rs) {

            super(rs);

            aggregationSpan = 2;
        }

        public MinMaxDeltaLuminosityAggregation
            setAggregationSpan(final int span) {

            if (span < 2)
                throw new ArgumentOutOfBoundsException("arg < 2");

            aggregationSpan = span;
            return this;
        }

        public MinMaxDeltaLuminosityAggregation
            setPass(final Pass newPass) {

            pass = newPass;
            return this;
        }

        public MinMaxDeltaLuminosityAggregation
            setInput(final MxRenderTarget input) {

            srcRt = input;
            return this;
        }

        @Override
        protected ScriptC_min_max_delta_luminosity_aggregation
            instantiateScriptImpl
                (final RenderScript rs) {

            return new ScriptC_min_max_delta_luminosity_aggregation(rs);
        }

        @Override
        protected void
            onApplyTo
                (final MxRenderTarget dstRt) {

            if (pass == null)
                throw new InvalidOperationException("pass == null");

            if (srcRt == null)
                throw new InvalidOperationException("srcRt == null");

            // The span and input are bound on every pass, including FORMAT, so a source must be
            // set whichever pass runs.
            script.set_aggregationSpan(aggregationSpan);
            script.set_inputAllocation(srcRt.getAllocation());

            // All three passes share one script instance and one input, and each run launches
            // exactly one kernel over the destination allocation.
            switch (pass) {

                case AGGREGATE_X:
                    script.forEach_aggregateX(dstRt.getAllocation());
                    break;

                case AGGREGATE_Y:
                    script.forEach_aggregateY(dstRt.getAllocation());
                    break;

                case FORMAT:
                    script.forEach_format(dstRt.getAllocation());
                    break;

                default:
                    throw new NotImplementedException(pass);
            }
        }

        // ***************************************************************************

        public enum Pass {
            AGGREGATE_X,
            AGGREGATE_Y,
            FORMAT,
        }
    }

    // ***********************************************************************************
}
