/*
 * For each display resolution, decides for every test image size whether the image is shown
 * cropped to fill the screen or fitted uncropped, and prints a mark when it is cropped. evaluate
 * walks TESTED_IMAGE_DIMENSIONS. evaluateLayoutMode compares the image's width-to-height ratio
 * with the display's short-over-long ratio to get the share of the image lost when filling the
 * screen, picks a LayoutMode against the 60 percent limit, and hands both to a callback that
 * prints one line.
 */
package com.misarel.mx.java.tests;

import com.misarel.mx.java.fp;

final class LockScreenContentAspectRatioSelectionTest {

    /**
     * A crop share strictly above this switches to LANDSCAPE_FIT; a share of exactly 60 still
     * crops.
     */
    private static final float MAX_ALLOWED_PORTRAIT_CROPPED_IMAGE_PERCENTAGE = 60.0f;

    private static final class Int2 {

        //* --- Public Fields ---

        // region

        public int x, y;

        // endregion

        //* --- Constructor(s) ---

        // region

        public Int2(final int x, final int y) {

            this.x = x;

            this.y = y;
        }

        // endregion
    }

    private enum LayoutMode {

        //* --- Mode Definitions ---

        // region

        LANDSCAPE_FIT   ("Uncropped centered"),
        PORTRAIT_CROP   ("Cropped fullscreen");

        // endregion

        //* --- Public Fields ---

        // region

        public final String DisplayName;

        // endregion

        //* --- Private Constructor ---

        // region

        LayoutMode(final String displayName) {

            DisplayName = displayName;
        }

        // endregion
    }

    private interface LayoutModeEvaluationCallback {

        void onResult(LayoutMode selectedMode, float imagePercentageCroppedInFullscreen);
    }

    /**
     * Each half steps the width-to-height ratio from 0.5 to 2.0 by 0.1: widths 250 to 1000 over a
     * height of 500, then 500 to 2000 over 1000. Both halves give the same ratios at different
     * sizes.
     */
    private static final Int2[] TESTED_IMAGE_DIMENSIONS = {

        new Int2(250, 500),
        new Int2(300, 500),
        new Int2(350, 500),
        new Int2(400, 500),
        new Int2(450, 500),
        new Int2(500, 500),
        new Int2(550, 500),
        new Int2(600, 500),
        new Int2(650, 500),
        new Int2(700, 500),
        new Int2(750, 500),
        new Int2(800, 500),
        new Int2(850, 500),
        new Int2(900, 500),
        new Int2(950, 500),
        new Int2(1000, 500),

        new Int2(500, 1000),
        new Int2(600, 1000),
        new Int2(700, 1000),
        new Int2(800, 1000),
        new Int2(900, 1000),
        new Int2(1000, 1000),
        new Int2(1100, 1000),
        new Int2(1200, 1000),
        new Int2(1300, 1000),
        new Int2(1400, 1000),
        new Int2(1500, 1000),
        new Int2(1600, 1000),
        new Int2(1700, 1000),
        new Int2(1800, 1000),
        new Int2(1900, 1000),
        new Int2(2000, 1000)
    };

    /**
     * Dividing the shorter side by the longer keeps the result at most 1 in either orientation,
     * e.g. 1080x2340 and 2340x1080 both give about 0.4615.
     */
    private static float computePortraitModeAspectRatio(final Int2 displayResolution) {

        // The float cast on the numerator matters: with two ints the division would truncate to 0
        // for any non-square display.
        return (float)Math.min(displayResolution.x, displayResolution.y) / Math.max(displayResolution.x, displayResolution.y);
    }

    /**
     <p>
         Selects the best mode and calculates the percentage of the image that will be cropped out in full-screen.
     </p>
     <p>
         The technique involves directly comparing the percentage difference between the maximum display aspect ratio the image can adapt to (portrait mode) and the image aspect ratio.
     </p>
     */
    private static void evaluateLayoutMode(final Int2 displayResolution, final Int2 imageResolution, final LayoutModeEvaluationCallback evaluationCallback) {

        // region Implementation

        final float maxDisplayAspectRatio = computePortraitModeAspectRatio(displayResolution);

        final float imageAspectRatio = (float) imageResolution.x / imageResolution.y;

        //* --- measure how much the image would be cropped in portrait mode ---

        final float croppedImagePercentage = 100.0f - (maxDisplayAspectRatio * 100.0f) / imageAspectRatio;

        //* --- select layout modes ---

        final LayoutMode selectedMode;

        // With a display ratio of 0.4615, a 1000x500 image (ratio 2.0) loses 100 - 46.15 / 2 =
        // 76.9 percent and is fitted, while a 250x500 image (ratio 0.5) loses 7.7 percent and is
        // cropped. The switch falls above a ratio of about 1.154 for this display, and about 1.125
        // for 720x1600. An image narrower than the display gives a negative percentage and is
        // cropped.
        if (croppedImagePercentage > MAX_ALLOWED_PORTRAIT_CROPPED_IMAGE_PERCENTAGE) {

            selectedMode = LayoutMode.LANDSCAPE_FIT;
        }
        else {

            selectedMode = LayoutMode.PORTRAIT_CROP;
        }

        // The callback runs synchronously, once per call, before this method returns.
        evaluationCallback.onResult(selectedMode, croppedImagePercentage);

        // endregion
    }

    private static String resolutionToString(final Int2 resolution) {

        return resolution.x + "x" + resolution.y;
    }

    private static void evaluate(final String deviceName, final Int2 displayResolution) {

        System.out.println("\n--- Evaluating " + deviceName + " with resolution: " + resolutionToString(displayResolution) + " ---");

        for (final Int2 imageResolution : TESTED_IMAGE_DIMENSIONS) {

            // The anonymous callback may read imageResolution because the loop variable is final.
            evaluateLayoutMode(displayResolution, imageResolution, new LayoutModeEvaluationCallback() {
                @Override
                public void onResult(final LayoutMode selectedMode, final float imagePercentageCroppedInFullscreen) {

                    //* --- OUTPUT SHOWN ---

                    System.out.println(
                            "\tImage: " +
                                    resolutionToString(imageResolution) +
                                    " (ratio: ~" + fp.toString((float) imageResolution.x / imageResolution.y, 3) + ") " +
                                    "\t\t> Display cropped in full-screen? [" +
                                    (selectedMode == LayoutMode.PORTRAIT_CROP ? "X" : " ") + "]");
                }
            });
        }

        System.out.println("\n");
    }

    public static void main(final String[] args) {

        evaluate("Samsung Galaxy A50",   new Int2(1080, 2340));
        evaluate("Samsung Galaxy A02s",  new Int2( 720, 1600));
    }
}
