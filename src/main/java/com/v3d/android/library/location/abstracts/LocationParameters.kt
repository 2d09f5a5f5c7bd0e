/*
 * Holds a Mode plus update intervals that default from that mode.
 */
package com.v3d.android.library.location.abstracts

data class LocationParameters(
        val mode: Mode,
        val interval: Long = mode.interval(),
        val fastestInterval: Long = mode.fastestInterval())
