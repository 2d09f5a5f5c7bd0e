/*
 * Drives number and fade animations on Android views. Two count-up helpers write a growing integer
 * into a TextView while an animation runs, and a fade helper takes views from transparent to
 * opaque. The methods share no state except the fixed fade length, and they touch views directly,
 * so they belong on the UI thread.
 */
package com.misarel.sdk.androidlib.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.time.TimeSpan;

import java.time.Duration;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class UiOps {

    private static final long FADE_TRANSITION_ANIM_DURATION = 200;

    public static void applyCurrencyAnimation(final TextView textView, final Integer finalPointsAmount, final TimeSpan duration, boolean doAnimation) {
        // A null amount leaves the view untouched: it is neither reset to zero nor made visible.
        if (finalPointsAmount == null) {
            return;
        }

        // The view shows "0" before the first frame, and the non-animated branch replaces this
        // text at once.
        textView.setText("0");
        textView.setVisibility(View.VISIBLE);
        if (doAnimation) {
            // Posting moves the animation to a later pass of the view's message queue instead of
            // starting it inside this call.
            textView.post(new Runnable() {
                @Override
                public void run() {
                    Animation anim = new Animation() {
                        @Override
                        public void initialize(int width, int height, int parentWidth, int parentHeight) {
                            super.initialize(width, height, parentWidth, parentHeight);
                            // The duration is read when the view initializes the animation, not
                            // when the animation is built.
                            setDuration(duration.toLong(TimeUnit.MILLISECONDS));
                            setFillAfter(true);
                            setFillBefore(true);
                        }

                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            // The cube root makes the count rise fast and slow near the end. For
                            // 1000 at time 0.125 the root is 0.5, so 500 is shown, and time 1
                            // gives exactly 1000. With a positive amount, ceil makes any time
                            // above zero show at least 1.
                            textView.setText(String.valueOf(
                                    (int) Math.ceil(
                                            finalPointsAmount *
                                                    Math.pow(interpolatedTime, (1f / 3f))))
                            );
                        }
                    };

                    textView.startAnimation(anim);
                }
            });
        } else {
            textView.setText(String.valueOf(finalPointsAmount));
        }
    }

    public static void fadeLoadingAnimation(View... views) {
        for (final View view : views) {
            view.setVisibility(View.VISIBLE);
            // Alpha is forced to 0 first, so a view that is already visible still replays the full
            // fade.
            view.setAlpha(0f);

            view.animate()
                    .alpha(1f)
                    .setDuration(FADE_TRANSITION_ANIM_DURATION)
                    .start();
        }
    }

    public static void animateCurrencyAmount(final TextView textView, String finalAmount, final Duration duration) {
        // German format reads '.' as grouping and ',' as decimal: "12.500" parses to 12500, and
        // "12,7" to 12.7, which intValue truncates to 12.
        NumberFormat format = NumberFormat.getInstance(Locale.GERMAN);
        int intAmount = 0;
        try {
            intAmount = format.parse(finalAmount).intValue();
        } catch (ParseException e) {
            // Unparseable input such as "abc" escapes as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }

        ValueAnimator animatorCurrency = ValueAnimator.ofInt(0, intAmount);
        animatorCurrency.setDuration(duration.toMillis());

        animatorCurrency.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int integerAmount = (Integer) animation.getAnimatedValue();

                DecimalFormatSymbols unusualSymbols = new DecimalFormatSymbols();
                unusualSymbols.setGroupingSeparator('.');

                DecimalFormat decimalFormat = new DecimalFormat("###,###", unusualSymbols);

                if (integerAmount > 999) {
                    String formattedIntegerAmount = decimalFormat.format(integerAmount);
                    textView.setText(formattedIntegerAmount);
                } else {
                    String formattedIntegerAmount = String.valueOf(integerAmount);
                    textView.setText(formattedIntegerAmount);
                }
            }
        });

        animatorCurrency.start();
    }
}
