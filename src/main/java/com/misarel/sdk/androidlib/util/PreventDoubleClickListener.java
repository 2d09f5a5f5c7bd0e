/*
 * Abstract click listener whose final onClick forwards a click to onSingleClick only when a second
 * has passed since the last forwarded click.
 */
package com.misarel.sdk.androidlib.util;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that passes on one click and drops the clicks that follow within a second.
 */
public abstract class PreventDoubleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL_MS = 1000;
    private long lastClickTime;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Zero means no click has passed yet. Dropped clicks do not move lastClickTime, so the
        // window counts from the last click that passed: clicks at 5000, 5600 and 6000 ms pass,
        // drop and pass, because 6000 - 5000 is not below 1000.
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL_MS) return;
        lastClickTime = now;
        onSingleClick(v);
    }
}
