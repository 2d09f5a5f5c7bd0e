/*
 * Maps each Mode to default interval and fastest interval values: HIGH gives 5000 and 1000, LOW
 * gives 15000 and 3000.
 */
@file:JvmName("ModeKt")

package com.v3d.android.library.location.abstracts

fun Mode.interval(): Long {
    return when(this) {
        Mode.HIGH -> 5000
        Mode.LOW -> 15000
    }
}

fun Mode.fastestInterval(): Long {
    return when(this) {
        Mode.HIGH -> 1000
        Mode.LOW -> 3000
    }
}
