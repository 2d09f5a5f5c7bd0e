/*
 * Returns the Date's epoch milliseconds divided by 1000, truncated to an Int.
 */
package com.v3d.android.library.core.extensions

import java.util.Date

fun Date.timeInSeconds(): Int {
    return (this.time / 1000).toInt()
}
