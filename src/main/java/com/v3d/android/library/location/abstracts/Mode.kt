/*
 * Two levels, HIGH and LOW, selecting default intervals and provider criteria.
 */
package com.v3d.android.library.location.abstracts

enum class Mode{
    HIGH,
    LOW
}
