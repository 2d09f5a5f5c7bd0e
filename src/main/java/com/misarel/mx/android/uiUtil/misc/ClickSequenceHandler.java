/*
 * Counts clicks on a view and runs an optional action once a configured number of clicks arrive
 * with no gap longer than a configured time span between consecutive clicks. The sequence length
 * and the maximum gap must each be set once through the fluent setters before the first click.
 * onClick checks this on every call and fails otherwise. The click count and the last-click
 * timestamp are private state, cleared when a gap runs too long and after each activation.
 */
package com.misarel.mx.android.uiUtil.misc;

import android.view.View;

import androidx.annotation.Nullable;

import com.dynatrace.android.callback.Callback;
import com.misarel.mx.java.ActionOps;
import com.misarel.mx.java.RefOps;
import com.misarel.mx.java.ValueComparisonOperator;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.exceptions.ArgumentOutOfBoundsException;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.exceptions.NullRefExceptionMode;
import com.misarel.mx.java.markerAnnotations.PendingTests;
import com.misarel.mx.java.time.TimeSpan;
import com.misarel.mx.java.time.Timestamp;

@PendingTests
public final class ClickSequenceHandler implements View.OnClickListener {

    private Integer sequenceLength;
    private TimeSpan maxTimeBetweenClicks;
    @Nullable
    private Action activationHandler;

    @Override
    public final void onClick(View view) {
        // The body runs between enter and exit callbacks, and the finally block makes sure the
        // exit callback runs even when the body throws.
        Callback.onClick_ENTER(view);
        try {
            // Fails when either required setting is still null, so clicking before configuration
            // is finished is rejected.
            _assertIsFullyDefined();

            // If more than maxTimeBetweenClicks has passed since the previous click, the partial
            // sequence is dropped and this click counts as the first of a new one.
            if (tLastSequencedClick != null && Timestamp.now().elapsedSince(tLastSequencedClick).evaluate(
                    ValueComparisonOperator.GREATER_THAN,
                    maxTimeBetweenClicks
            )) resetSequencedClickState();

            tLastSequencedClick = Timestamp.now();

            // Pre-increment: with sequenceLength 3, clicks one and two return here, and the third
            // reaches 3 and falls through to activation.
            if (++nSequencedClicks < sequenceLength) return;

            // State is reset before the handler runs, so the next click starts a fresh sequence
            // even if the handler throws.
            resetSequencedClickState();

            ActionOps.invokeNullSafe(activationHandler);
        } finally {
            Callback.onClick_EXIT();
        }
    }

    public ClickSequenceHandler setSequenceLength(int arg) {

        {
            // Each required setter may succeed only once; a second call throws even with the same
            // value.
            if (sequenceLength != null) throw new InvalidOperationException("Was already set.");
            if (arg <= 0) throw new ArgumentOutOfBoundsException("arg <= 0");
        }
        sequenceLength = arg;
        return this;
    }

    public ClickSequenceHandler setMaxTimeBetweenClicks(TimeSpan arg) {

        {
            if (maxTimeBetweenClicks != null) throw new InvalidOperationException("Was already set.");
            if (arg == null) throw new NullArgumentException("arg");
        }
        maxTimeBetweenClicks = arg;
        return this;
    }

    public ClickSequenceHandler setActivationHandler(@Nullable Action arg) {
        activationHandler = arg;
        return this;
    }

    private int nSequencedClicks;
    private void resetSequencedClickState() {
        nSequencedClicks = 0;
        tLastSequencedClick = null;
    }

    @Nullable
    private Timestamp tLastSequencedClick;

    private void _assertIsFullyDefined() {
        RefOps._assertNotNull(sequenceLength, "sequenceLength", NullRefExceptionMode.INVALID_OPERATION);
        RefOps._assertNotNull(maxTimeBetweenClicks, "maxTimeBetweenClicks", NullRefExceptionMode.INVALID_OPERATION);
    }
}
