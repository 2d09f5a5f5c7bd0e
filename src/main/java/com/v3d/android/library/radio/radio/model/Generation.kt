/*
 * Lists generations from lowest to highest, so ordinal order ranks UNKNOWN lowest and 5G highest,
 * and toString gives short labels.
 */
package com.v3d.android.library.radio.radio.model

enum class Generation {
    GENERATION_UNKNOWN,
    GENERATION_2G,
    GENERATION_3G,
    GENERATION_4G,
    GENERATION_5G;

    override fun toString(): String =
        when (this) {
            GENERATION_2G -> "2G"
            GENERATION_3G -> "3G"
            GENERATION_4G -> "4G"
            GENERATION_5G -> "5G"
            GENERATION_UNKNOWN -> "UNKNOWN"
        }
}
