package com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.reflect;

import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.reflect.MethodInvoker;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;
import com.v3d.equalcore.internal.utils.OptionalValue;

/**
 * Reads the phone count through reflection, for an element with a SIM identifier
 *
 */
public class ReflectPhoneCountProvider extends ReflectTelephonyBase<Integer> {

    /**
     * The holder performs reflective calls on the element's TelephonyManager.
     */
    public ReflectPhoneCountProvider(@NonNull MethodInvoker<TelephonyManager> telephonyHolder) {
        super(telephonyHolder);
    }

    @Override
    public @Nullable Integer resolve(@NonNull SimTelephony element) {
        // Null when the element has no SIM identifier.
        Integer value = null;

        SimIdentifier simIdentifier = element.getSimIdentifier();
        if (simIdentifier != null) {

            // Only one attempt is made: the method without parameters, with the method name reused as
            // the key.
            OptionalValue<Integer> phoneCountOpt = this.telephonyHolder.invokeWithKey(element.getTelephonyManager(),
                    "getPhoneCount", "getPhoneCount", new Class<?>[0]);
            if (phoneCountOpt.isPresent()) {
                value = phoneCountOpt.getValue();
            }
        }

        return value;
    }

}
