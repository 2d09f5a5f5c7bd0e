/*
 * Base for the reflection providers that call static SubscriptionManager methods; it only stores
 * the MethodInvoker that subclasses reach through the package-visible holder field and call with
 * invokeStatic.
 */
package com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.reflect;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.reflect.MethodInvoker;
import com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.TelephonyProvider;

abstract class ReflectSubscriptionBase<O> extends TelephonyProvider<O> {

    @NonNull
    final MethodInvoker<?> holder;

    ReflectSubscriptionBase(@NonNull MethodInvoker<?> holder) {
        Class<Integer> intType = int.class;
        Class<Long> longType = long.class;
        this.holder = holder;
    }
}
