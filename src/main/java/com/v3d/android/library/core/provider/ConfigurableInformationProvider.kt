/*
 * Adds an optional configuration to an information provider: monitoring may start only when the
 * base conditions hold and the configuration is enabled. Each real change of configuration
 * re-decides whether to start or stop.
 */
package com.v3d.android.library.core.provider

import android.content.Context
import android.os.Handler

import androidx.annotation.CallSuper

import com.v3d.android.library.core.OpenForTesting

@OpenForTesting
abstract class ConfigurableInformationProvider<Configuration : InformationProviderConfiguration, Callback : InformationProviderCallback> : InformationProvider<Callback> {

    constructor(context: Context, configuration: Configuration?) : super(context) {
        this.configuration = configuration
    }

    constructor(context: Context, configuration: Configuration?, handler: Handler) : super(context, handler) {
        this.configuration = configuration
    }

    /**
     * Both constructors assign through this setter, so a non-null configuration already calls
     * onConfigurationChanged before any callback is registered.
     */
    var configuration: Configuration? = null
        set(value) {
            // Compared with equals, so setting an equal configuration does nothing.
            if (field != value) {
                val previous = field
                field = value
                onConfigurationChanged(previous, field)
            }
        }

    override fun canStart(): Boolean {
        return super.canStart() && configuration?.enabled == true
    }

    @CallSuper
    open fun onConfigurationChanged(previousConfiguration: Configuration?, currentConfiguration: Configuration?) {
        if (canStart()) {
            startMonitoring()
        } else if (canStop()) {
            stopMonitoring()
        }
    }
}
