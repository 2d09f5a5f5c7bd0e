/*
 * Base like SimReflectionExtractor, except that its ReflectionHelper is star-projected, so
 * subclasses are not tied to TelephonyManager as the reflection target.
 */
package com.v3d.android.library.radio.sim.processing.extractors.reflection

import android.content.Context
import com.v3d.android.library.core.reflection.ReflectionHelper
import com.v3d.android.library.radio.sim.processing.abstracts.SimExtractor

abstract class SimReflectionSubscriptionExtractor<O>(
    context: Context,
    val reflectionHelper: ReflectionHelper<*>
) : SimExtractor<O>(context) {

    companion object {
        /**
         * Separate copies of the int and long parameter arrays, matching the sibling base.
         */
        val PARAMETERS_SINGLE_INT = Array<Class<*>>(1) { Int::class.java }
        val PARAMETERS_SINGLE_LONG = Array<Class<*>>(1) { Long::class.java }
    }
}
