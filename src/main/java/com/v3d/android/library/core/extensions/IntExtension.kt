/*
 * Turns seconds into a Date; the 1000L factor does the math in Long, so 5 gives 5000 ms.
 */
package com.v3d.android.library.core.extensions

import java.util.Date

fun Int.toDate(): Date {
    return Date(this * 1000L)
}
