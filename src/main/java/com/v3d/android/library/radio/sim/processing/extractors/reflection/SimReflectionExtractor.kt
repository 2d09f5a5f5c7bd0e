/*
 * Base for SIM extractors that reach TelephonyManager methods by reflection, sharing the helper
 * and the parameter type arrays with subclasses.
 */
package com.v3d.android.library.radio.sim.processing.extractors.reflection

import android.content.Context
import android.telephony.TelephonyManager
import com.v3d.android.library.core.reflection.ReflectionHelper
import com.v3d.android.library.radio.sim.processing.abstracts.SimExtractor

abstract class SimReflectionExtractor<O>(
    context: Context,
    val reflectionHelper: ReflectionHelper<TelephonyManager>
) : SimExtractor<O>(context) {

    companion object {
        /**
         * Each array holds one primitive class, int or long, which selects that overload of a
         * method.
         */
        val PARAMETERS_SINGLE_INT = Array<Class<*>>(1) { Int::class.java }
        val PARAMETERS_SINGLE_LONG = Array<Class<*>>(1) { Long::class.java }
    }
}
