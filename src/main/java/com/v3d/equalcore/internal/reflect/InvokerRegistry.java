/*
 * Caches one invoker per class, created on first request; the lock makes concurrent first requests
 * share the same invoker.
 */
package com.v3d.equalcore.internal.reflect;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * One method invoker for each class called by reflection, so that their looked-up methods are shared.
 */
public class InvokerRegistry {

    private final Map<Class<?>, MethodInvoker<?>> invokers = new HashMap<>();

    @SuppressWarnings("unchecked")
    @NonNull
    public synchronized <T> MethodInvoker<T> get(@NonNull Class<T> type) {
        MethodInvoker<?> invoker = invokers.get(type);
        if (invoker == null) {
            invoker = new MethodInvoker<T>();
            invokers.put(type, invoker);
        }
        // The cast holds because each entry is stored under the class it was created for.
        return (MethodInvoker<T>) invoker;
    }
}
