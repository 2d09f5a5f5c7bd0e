/*
 * Holds two RenderScript filters built on AbstractRsImageFilter, both working on 8-bit RGBA
 * pixels: Blur runs the Gaussian blur intrinsic and LUT runs the per-channel lookup-table
 * intrinsic. Each supplies its intrinsic through instantiateScriptImpl and drives it through the
 * inherited script field. It is configured with chained setters that return the filter itself,
 * with setInput naming the source render target. The destination arrives later through onApplyTo,
 * which throws InvalidOperationException if no source has been set by then.
 */
package com.misarel.mx.android.rendering;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicLUT;

import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.fp;

public final class StandardRsImageFilter
{
    /**
     * Private so the outer class serves only as a namespace for the nested filters.
     */
    private StandardRsImageFilter()
    {
    }

    public static final class Blur extends AbstractRsImageFilter<ScriptIntrinsicBlur>
    {
        /**
         * Largest radius ScriptIntrinsicBlur accepts; setRadius passes its argument through
         * unchanged, so keeping within this bound is left to the caller.
         */
        public static final float MAX_SUPPORTED_BLUR_RADIUS = 25f;

        /**
         * Source chosen by setInput; null until set, and it may be the very target later passed to
         * onApplyTo.
         */
        private MxRenderTarget srcRt;

        public Blur(RenderScript rs)
        {
            super(rs);
        }

        @Override
        protected ScriptIntrinsicBlur instantiateScriptImpl(RenderScript rs)
        {
            // U8_4 fixes four unsigned bytes per pixel, so source and destination allocations must
            // use that layout.
            final ScriptIntrinsicBlur result = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            return result;
        }

        public Blur setRadius(float radius)
        {
            script.setRadius(radius);
            return this;
        }

        public Blur setInput(MxRenderTarget input)
        {
            this.srcRt = input;
            return this;
        }

        @Override
        protected void onApplyTo(MxRenderTarget dstRt)
        {
            if (srcRt != null)
            {
                // With distinct targets the intrinsic can read one allocation and write the other
                // directly.
                if (srcRt != dstRt)
                {
                    script.setInput(srcRt.getAllocation());
                    script.forEach(dstRt.getAllocation());
                }
                else
                {
                    // Blurring in place needs a temporary copy of the source
                    final Allocation tempAllocation = Allocation.createTyped(rs, srcRt.getAllocation().getType());
                    // The blur reads neighbouring pixels, so writing into the allocation it is
                    // reading would feed already-blurred values into later ones; the copy keeps
                    // the input intact until forEach finishes.
                    tempAllocation.copyFrom(srcRt.getAllocation());
                    script.setInput(tempAllocation);
                    script.forEach(dstRt.getAllocation());
                    // Freed at once; every in-place call makes and frees a fresh copy.
                    tempAllocation.destroy();
                }
            }
            else
            {
                throw new InvalidOperationException("srcRt == null");
            }
        }
    }

    public static final class LUT extends AbstractRsImageFilter<ScriptIntrinsicLUT>
    {
        private MxRenderTarget srcRt;

        public LUT(RenderScript rs)
        {
            super(rs);

            // Starts each channel as the identity map for all 256 byte values, so an unconfigured
            // LUT leaves pixels unchanged and setAlphaRemapFunc affects alpha alone.
            for (int i = 0; i <= 255; i++)
            {
                script.setRed(i, i);
                script.setGreen(i, i);
                script.setBlue(i, i);
                script.setAlpha(i, i);
            }
        }

        @Override
        protected ScriptIntrinsicLUT instantiateScriptImpl(RenderScript rs)
        {
            final ScriptIntrinsicLUT result = ScriptIntrinsicLUT.create(rs, Element.U8_4(rs));
            return result;
        }

        public LUT setAlphaRemapFunc(RemapFuncInt255 func)
        {
            // The function is called once per byte value, 256 times, and each result becomes that
            // value's alpha output; the other channel tables are left as they are.
            for (int i = 0; i <= 255; i++)
                script.setAlpha(i, func.evaluate(i));

            return this;
        }

        public LUT setAlphaRemapFunc(RemapFuncFp01 func)
        {
            // Adapts a function on the unit range by passing each table index through the fp
            // helpers before and after evaluation, then reuses the integer overload.
            return setAlphaRemapFunc((RemapFuncInt255) (i) -> fp.from01ToInt255(func.evaluate(fp.fromInt255To01(i))));
        }

        public LUT setInput(MxRenderTarget input)
        {
            this.srcRt = input;
            return this;
        }

        @Override
        protected void onApplyTo(MxRenderTarget dstRt)
        {
            // No copy is taken, unlike Blur: a lookup maps each pixel on its own, so source and
            // destination may be the same target.
            if (srcRt != null)
                script.forEach(srcRt.getAllocation(), dstRt.getAllocation());
            else
                throw new InvalidOperationException("srcRt == null");
        }

        /**
         * Every method returns its input by default, so an implementer overrides only the channels
         * it changes.
         */
        public interface ChannelRemapperFp
        {
            default float remapRed(float x)
            {
                return x;
            }

            default float remapGreen(float x)
            {
                return x;
            }

            default float remapBlue(float x)
            {
                return x;
            }

            default float remapAlpha(float x)
            {
                return x;
            }
        }

        /**
         * Integer counterpart of ChannelRemapperFp, with the same identity defaults per channel.
         */
        public interface ChannelRemapper
        {
            default int remapRed(int x)
            {
                return x;
            }

            default int remapGreen(int x)
            {
                return x;
            }

            default int remapBlue(int x)
            {
                return x;
            }

            default int remapAlpha(int x)
            {
                return x;
            }
        }

        public interface RemapFuncFp01
        {
            float evaluate(float x);
        }

        public interface RemapFuncInt255
        {
            int evaluate(int x);
        }
    }
}
