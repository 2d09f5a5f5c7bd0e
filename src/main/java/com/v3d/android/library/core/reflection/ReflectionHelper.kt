/*
 * Every public call goes through invoke, which finds the method with Class.getMethod, so only
 * public methods, declared or inherited, are found. Instance calls use the target's runtime class,
 * and static calls pass null as the receiver. The two-name overloads try the first name and fall
 * back to the second only when the first fails or returns null.
 */
package com.v3d.android.library.core.reflection

import com.v3d.android.library.logger.EQLog

import java.lang.reflect.Method

/**
 * Calls methods that the public API does not expose on instances of [T] or statically on a class.
 * Every failure (missing method, wrong arguments, exception in the call) gives null.
 */
class ReflectionHelper<in T> {

    companion object {
        private const val TAG = "ReflectionHelper"
        /**
         * Shared empty arrays for calls that take no parameters.
         */
        private val NO_TYPES = arrayOf<Class<*>>()
        private val NO_PARAMS = arrayOf<Any?>()
    }

    /**
     * Calls the first of [methodNames] that exists and gives a non-null value, without parameters.
     */
    @JvmName("getAnyValue")
    fun getValue(target: T?, vararg methodNames: String): Any? {
        // firstNotNullOfOrNull stops at the first name that gives a value: with names "a" and "b",
        // b is called only if a is missing, throws or returns null. A null target gives null
        // without any call.
        return target?.let { instance -> methodNames.firstNotNullOfOrNull { invoke(instance.javaClass, instance, it, NO_TYPES, NO_PARAMS) } }
    }

    /**
     * As [getValue], the value cast to [V]; null when it is of another type.
     */
    inline fun <reified V> getValue(target: T?, vararg methodNames: String): V? {
        // The spread passes the names on to the non-inline overload, whose JVM name is
        // getAnyValue, and as? turns a value of another type into null instead of throwing.
        return getValue(target, *methodNames) as? V
    }

    /**
     * Calls [intMethodName] then, if it gives null, [longMethodName], both with [paramTypes] and
     * [params] (one value or an array of values).
     */
    fun getValue(target: T?, intMethodName: String, longMethodName: String, paramTypes: Array<Class<*>>, params: Any?): Any? {
        // The fallback also runs when the first method exists but returns null, not only when it
        // is missing.
        return target?.let { instance ->
            invoke(instance.javaClass, instance, intMethodName, paramTypes, arguments(params))
                ?: invoke(instance.javaClass, instance, longMethodName, paramTypes, arguments(params))
        }
    }

    /**
     * Calls the static [methodName] of [clazz], without parameters.
     */
    fun getClassValue(clazz: Class<*>, methodName: String): Any? {
        return invoke(clazz, null, methodName, NO_TYPES, NO_PARAMS)
    }

    /**
     * Calls the static [intMethodName] of [clazz] then, if it gives null, [longMethodName].
     */
    fun getClassValue(clazz: Class<*>, intMethodName: String, longMethodName: String, paramTypes: Array<Class<*>>, params: Any?): Any? {
        return invoke(clazz, null, intMethodName, paramTypes, arguments(params))
            ?: invoke(clazz, null, longMethodName, paramTypes, arguments(params))
    }

    /**
     * An array is used as the argument list as it is; any other value, null included, becomes a
     * one-element list, so a single null is passed as one argument, not as no arguments.
     */
    private fun arguments(params: Any?): Array<*> = params as? Array<*> ?: arrayOf(params)

    private fun invoke(clazz: Class<*>, instance: Any?, methodName: String, paramTypes: Array<Class<*>>, params: Array<*>): Any? {
        return try {
            val method: Method = clazz.getMethod(methodName, *paramTypes)
            // Lifts the language access check for this Method object before it is invoked.
            method.isAccessible = true
            method.invoke(instance, *params)
        } catch (e: Exception) {
            EQLog.v(TAG, "$methodName unavailable on ${clazz.name}: $e")
            null
        } catch (e: LinkageError) {
            null
        }
    }
}
