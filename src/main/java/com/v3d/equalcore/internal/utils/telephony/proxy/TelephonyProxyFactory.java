package com.v3d.equalcore.internal.utils.telephony.proxy;

import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.utils.telephony.proxy.impl.LegacyTelephonyProxy;
import com.v3d.equalcore.internal.utils.telephony.proxy.impl.ModernTelephonyProxy;

/**
 * Factory to create the proxy matching the android version
 */
public final class TelephonyProxyFactory {

    /**
     * Create TelephonyManager proxy
     * @param telephonyManager TelephonyManager to proxy
     * @return Telephony Manager proxy
     */
    public TelephonyProxy createProxy(@NonNull TelephonyManager telephonyManager) {
        // Below Lollipop the proxy that ignores the SIM identifier is used; every newer version
        // gets the per-subscription proxy.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Return default telephony manager
            return new LegacyTelephonyProxy(telephonyManager);
        } else {
            // Return dual sim telephony manager
            return new ModernTelephonyProxy(telephonyManager);
        }
    }
}
