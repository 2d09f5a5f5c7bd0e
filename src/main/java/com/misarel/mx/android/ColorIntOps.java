/*
 * Static helpers for colors packed as ARGB ints: building them from 0..1 float channels or
 * IColor01 objects, copying them back into mutable IColor01 instances, per-channel maximum and
 * interpolation, alpha replacement, debug text, reading the theme's primary color, and two
 * brightness measures. Channels are read with the private shift-and-mask helpers, and moves
 * between the 0..1 and 0..255 scales go through fp. Because BrightnessFunc has a private
 * constructor, its only implementations are the two nested constants.
 */
package com.misarel.mx.android;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.annotation.ColorInt;

import com.misarel.mx.java.IntOps;
import com.misarel.mx.java.exceptions.CountInArgumentOutOfBoundsException;
import com.misarel.mx.java.fp;
import com.misarel.mx.java.graphics.ColorSpace;
import com.misarel.mx.java.graphics.IColor01;
import com.misarel.sdk.oem.byu.R;

public final class ColorIntOps {
    private ColorIntOps() {
    }

    //region Getting from somewhere

    @ColorInt
    public static int max(@ColorInt int... col) {
        // An empty argument list is rejected; a single color comes back unchanged.
        if (col.length < 1) {
            throw new CountInArgumentOutOfBoundsException("values.length < 1");
        }

        // Starting each running maximum at 0 never hides a channel, because every channel is at
        // least 0.
        int A = 0;
        int R = 0;
        int G = 0;
        int B = 0;

        // Each channel is maximized on its own, so the result can match none of the inputs:
        // max(0xFFFF0000, 0x8000FF00) gives 0xFFFFFF00.
        for (int i = 0; i < col.length; i++) {
            A = Math.max(A, Color.alpha(col[i]));
            R = Math.max(R, Color.red(col[i]));
            G = Math.max(G, Color.green(col[i]));
            B = Math.max(B, Color.blue(col[i]));
        }

        return Color.argb(A, R, G, B);
    }

    /**
     * Alpha takes no part in the comparison.
     */
    public static int maxRgbComponent(@ColorInt int col) {
        return IntOps.max(
                Color.red(col),
                Color.green(col),
                Color.blue(col)
        );
    }

    @ColorInt
    public static int withAlpha255(@ColorInt int col, int alpha) {
        // Red, green and blue are kept; alpha is replaced and is expected on the 0..255 scale.
        return Color.argb(alpha, red(col), green(col), blue(col));
    }

    @ColorInt
    public static int withAlpha01(@ColorInt int col, float alpha) {
        return withAlpha255(col, fp.from01ToInt255(alpha));
    }

    public static float getAlpha01(@ColorInt int col) {
        return fp.fromInt255To01(alpha(col));
    }

    @ColorInt
    public static int lerpBetween(@ColorInt int col1, @ColorInt int col2, float factor01) {
        // Every channel is interpolated separately and the int cast truncates toward zero rather
        // than rounding.
        return Color.argb(
                (int) fp.lerp(alpha(col1), alpha(col2), factor01),
                (int) fp.lerp(red(col1), red(col2), factor01),
                (int) fp.lerp(green(col1), green(col2), factor01),
                (int) fp.lerp(blue(col1), blue(col2), factor01));
    }

    @ColorInt
    public static int getFromRGBA(float r, float g, float b, float a) {
        // The parameters arrive in r, g, b, a order but Color.argb wants alpha first.
        return Color.argb(fp.from01ToInt255(a), fp.from01ToInt255(r), fp.from01ToInt255(g), fp.from01ToInt255(b));
    }

    @ColorInt
    public static int toIntColorWithAlpha(IColor01 col, float alpha) {
        return getFromRGBA(col.getR(), col.getG(), col.getB(), alpha);
    }

    @ColorInt
    public static int getFrom(IColor01 col) {
        // The alpha comes from the object itself instead of a separate argument.
        return toIntColorWithAlpha(col, col.getA());
    }

    public static <T extends IColor01.Mutable<T>> T
    assignWithAlphaTo(T col, @ColorInt int other, float alpha) {
        // Division by 255f maps each 0..255 channel onto 0..1; the value returned is whatever the
        // last setter returns.
        return col
                .setR(red(other) / 255f)
                .setG(green(other) / 255f)
                .setB(blue(other) / 255f)
                .setA(alpha);
    }

    public static <T extends IColor01.Mutable<T>> T
    assignTo(T col, @ColorInt int other) {
        // The alpha is taken from the packed int and scaled the same way as the other channels.
        return assignWithAlphaTo(col, other, alpha(other) / 255f);
    }

    public static String toString(@ColorInt int col) {
        // For 0x80FF0000 this yields "[a:128, r:255, g:0, b:0]".
        return "[a:" + alpha(col) + ", r:" + red(col) + ", g:" + green(col) + ", b:" + blue(col) + "]";
    }

    public static int getColorResFromAttribute(Context con) {
        TypedValue typedValue = new TypedValue();
        // Passing true resolves references, so data holds the final value rather than a resource
        // id; the boolean result of resolveAttribute is not checked.
        con.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }

    //endregion

    //region Color::op as non-color

    private static int alpha(int col) {
        // The unsigned shift keeps alpha in 0..255 without a mask; a signed shift would turn alpha
        // 128 and above negative.
        return (col >>> 24);
    }

    private static int red(int col) {
        // The mask drops the alpha bits that the signed shift leaves above the red byte.
        return (col >> 16) & 0xff;
    }

    private static int green(int col) {
        return (col >> 8) & 0xff;
    }

    private static int blue(int col) {
        return col & 0xff;
    }

    //endregion

    //region Brightness

    public static abstract class BrightnessFunc {
        /**
         * Implementations read the channels as being in colSpaceIn and report a 0..1 brightness in
         * colSpaceOut.
         */
        public abstract float computeFp01(@ColorInt int intCol, ColorSpace colSpaceIn, ColorSpace colSpaceOut);

        public final float computeFp01(@ColorInt int intCol) {
            return computeFp01(intCol, ColorSpace.LINEAR, ColorSpace.LINEAR);
        }

        public final int computeInt255(@ColorInt int intCol, ColorSpace colSpaceIn, ColorSpace colSpaceOut) {
            float brightFp = computeFp01(intCol, colSpaceIn, colSpaceOut);
            // The cast truncates, so 0.999 becomes 254 and only exactly 1.0 gives 255.
            return (int) (brightFp * 255f);
        }

        public final int computeInt255(@ColorInt int intCol) {
            return computeInt255(intCol, ColorSpace.LINEAR, ColorSpace.LINEAR);
        }

        private BrightnessFunc() {
        }

        public static final BrightnessFunc PERCEIVED = new BrightnessFunc() {
            @Override
            public float computeFp01(@ColorInt int intCol, ColorSpace colSpaceIn, ColorSpace colSpaceOut) {
                float a = alpha(intCol) / 255f;
                float r = red(intCol) / 255f;
                float g = green(intCol) / 255f;
                float b = blue(intCol) / 255f;

                // Alpha passes through the same conversion as the color channels before it is used
                // as a weight.
                a = ColorSpace.convert(a, colSpaceIn, ColorSpace.LINEAR);

                r = ColorSpace.convert(r, colSpaceIn, ColorSpace.LINEAR);
                g = ColorSpace.convert(g, colSpaceIn, ColorSpace.LINEAR);
                b = ColorSpace.convert(b, colSpaceIn, ColorSpace.LINEAR);

                // Multiplying by alpha makes a fully transparent color report brightness 0
                // whatever its RGB.
                r *= a;
                g *= a;
                b *= a;

                // The weights sum to 1.0, so opaque white gives sqrt(1) = 1 and the result stays
                // within 0..1 for inputs in that range.
                float brightness = (float) Math.sqrt(
                        (double) (0.241f * r * r)
                                + (0.691f * g * g)
                                + (0.068f * b * b));

                brightness = ColorSpace.convert(brightness, ColorSpace.LINEAR, colSpaceOut);

                return brightness;
            }
        };

        public static final BrightnessFunc AVERAGE = new BrightnessFunc() {
            @Override
            public float computeFp01(@ColorInt int intCol, ColorSpace colSpaceIn, ColorSpace colSpaceOut) {
                float a = alpha(intCol) / 255f;
                float r = red(intCol) / 255f;
                float g = green(intCol) / 255f;
                float b = blue(intCol) / 255f;

                a = ColorSpace.convert(a, colSpaceIn, ColorSpace.LINEAR);

                r = ColorSpace.convert(r, colSpaceIn, ColorSpace.LINEAR);
                g = ColorSpace.convert(g, colSpaceIn, ColorSpace.LINEAR);
                b = ColorSpace.convert(b, colSpaceIn, ColorSpace.LINEAR);

                r *= a;
                g *= a;
                b *= a;

                // A plain mean: opaque pure red gives 1/3 before the output conversion.
                float brightnessFp = (float) (((double) r + g + b) / 3.0);

                brightnessFp = ColorSpace.convert(brightnessFp, ColorSpace.LINEAR, colSpaceOut);

                return brightnessFp;
            }
        };
    }

    //endregion
}
