/*
 * Abstract base for processors that turn one source object of type T into a CellInformation.
 */
package com.v3d.android.library.radio.radio.processing.abstracts

import com.v3d.android.library.radio.radio.model.CellInformation

/**
 * Builds a [CellInformation] from one kind of radio source [T].
 */
abstract class Processor<T> {
    abstract fun getCellInformation(source: T): CellInformation
}
