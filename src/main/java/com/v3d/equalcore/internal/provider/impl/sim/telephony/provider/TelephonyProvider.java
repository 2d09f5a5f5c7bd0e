package com.v3d.equalcore.internal.provider.impl.sim.telephony.provider;

import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.indicator.IndicatorExtractor2;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;

/**
 * Base for all SIM readers. Every concrete reader here returns null when no manager can be
 * resolved.
 */
public abstract class TelephonyProvider<O> implements IndicatorExtractor2<SimTelephony, O> {

    /**
     * Resolve TelephonyManager from passed element.
     * Uses the subscription manager when present; otherwise the default manager, except for a
     * non-default subscription with a SIM identifier on API 21+, where null is returned.
     */
    @Nullable
    TelephonyManager resolveTelephonyManager(@NonNull SimTelephony element) {
        // A subscription-specific manager, when the element has one, always wins over the default
        // one.
        TelephonyManager tManager = element.getSubTelephonyManager();
        if (tManager == null) {
            // Returning null here keeps every caller from reading the default manager for this
            // element; each of them then returns null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && element.getSimIdentifier() != null
                    && element.getDefaultSubId() != element.getSimIdentifier().getSubscriptionId()) {
                tManager = null;
            } else {
                tManager = element.getTelephonyManager();
            }
        }
        return tManager;
    }
}
