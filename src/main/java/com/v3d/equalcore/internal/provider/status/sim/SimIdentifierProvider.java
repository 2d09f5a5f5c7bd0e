/*
 * Overrides the inherited preferred-SIM lookup by API level. On Android 10 (Q) and later it
 * returns an optional holding SimIdentifier.empty without calling the superclass; on older
 * releases it delegates to SimInformationWrapper.
 */
package com.v3d.equalcore.internal.provider.status.sim;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.utils.OptionalValue;

public class SimIdentifierProvider extends SimInformationWrapper {

    public SimIdentifierProvider(@NonNull Context context, @NonNull KpiAnonymousFilter kpiAnonymousFilter) {
        super(context, kpiAnonymousFilter);
    }

    @NonNull
    @Override
    public OptionalValue<SimIdentifier> getPreferredSim() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return new OptionalValue<>(SimIdentifier.empty);
        return super.getPreferredSim();
    }
}
