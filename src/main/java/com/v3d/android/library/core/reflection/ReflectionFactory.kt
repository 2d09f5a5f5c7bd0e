/*
 * Caches one helper per class in a map; the method is synchronized, so concurrent calls for the
 * same class get the same helper.
 */
package com.v3d.android.library.core.reflection

/**
 * Gives one [ReflectionHelper] per class.
 */
class ReflectionFactory {

    private val helpers = HashMap<Class<*>, ReflectionHelper<*>>()

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> getReflectionHelper(clazz: Class<T>): ReflectionHelper<T>? {
        return helpers.getOrPut(clazz) { ReflectionHelper<T>() } as ReflectionHelper<T>
    }
}
