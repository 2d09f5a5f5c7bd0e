/*
 * Base for the reflection providers that call TelephonyManager methods through a MethodInvoker;
 * subclasses share its invoker and its two one-element parameter-type arrays when picking the int
 * or long overload of a method.
 */
package com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.reflect;

import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.reflect.MethodInvoker;
import com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.TelephonyProvider;

abstract class ReflectTelephonyBase<O> extends TelephonyProvider<O> {

    /**
     * Describe a single primitive int or long argument; subclasses pass them with a subscription
     * id, widened to long for the second array.
     */
    final Class<?>[] intParamTypes = new Class[]{int.class};
    final Class<?>[] longParamTypes = new Class[]{long.class};

    @NonNull
    final MethodInvoker<TelephonyManager> telephonyHolder;

    ReflectTelephonyBase(@NonNull MethodInvoker<TelephonyManager> telephonyHolder) {
        this.telephonyHolder = telephonyHolder;
    }
}
