/*
 * Zero-pads non-negative Ints to a minimum width, e.g. 7.pad(3) gives "007"; negative values are
 * returned unchanged via toString.
 */
package com.v3d.android.library.radio.extensions

internal fun Int.pad(length: Int): String = if (this >= 0) "%1\$${length}s".format(this).replace(' ', '0') else this.toString()
