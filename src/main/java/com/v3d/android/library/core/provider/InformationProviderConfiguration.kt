/*
 * An open base configuration that holds one flag, off by default, with equality based on that
 * flag.
 */
package com.v3d.android.library.core.provider

/**
 * Base of the configurations a [ConfigurableInformationProvider] is started with.
 */
open class InformationProviderConfiguration(val enabled: Boolean = false) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes keeps a subclass instance from ever equalling a base one, even
        // when the flags match.
        if (javaClass != other?.javaClass) return false
        other as InformationProviderConfiguration
        return enabled == other.enabled
    }

    /**
     * Looks only at enabled, just as equals does.
     */
    override fun hashCode() = enabled.hashCode()
}
