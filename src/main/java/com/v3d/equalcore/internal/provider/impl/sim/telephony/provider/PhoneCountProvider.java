/*
 * Returns how many phone slots the device reports, through TelephonyManager.getPhoneCount. resolve
 * casts to SimTelephony and delegates to readPhoneCount, which picks the manager with the
 * inherited resolveTelephonyManager.
 */
package com.v3d.equalcore.internal.provider.impl.sim.telephony.provider;

import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;

public class PhoneCountProvider extends TelephonyProvider {

    @Nullable
    @Override
    public Object resolve(@NonNull Object element) {
        return readPhoneCount((SimTelephony) element);
    }

    @Nullable
    public Integer readPhoneCount(@NonNull SimTelephony element) {
        TelephonyManager tManager = resolveTelephonyManager(element);
        // Both a resolved manager and API 23 (M) or later are needed; otherwise the result is null
        // rather than a count.
        if (tManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return tManager.getPhoneCount();
        }

        return null;
    }
}
