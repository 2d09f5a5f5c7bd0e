/*
 * Adds a location Mode, LOW by default, to the base enabled flag. Equality and hashing combine the
 * base-class state with mode, so configurations that differ only in mode are unequal.
 */
package com.v3d.android.library.location

import com.v3d.android.library.core.provider.InformationProviderConfiguration
import com.v3d.android.library.location.abstracts.Mode

/**
 * This class is an information provider configuration for information about user location
 */
class LocationInformationProviderConfiguration(enabled: Boolean = false, val mode: Mode = Mode.LOW) : InformationProviderConfiguration(enabled) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing exact classes makes any subclass instance unequal to this class.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false
        other as LocationInformationProviderConfiguration
        return mode == other.mode
    }
    override fun hashCode() = 31 * super.hashCode() + mode.hashCode()
}
