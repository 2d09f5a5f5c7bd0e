package com.v3d.android.library.core.provider.extractor.abstracts

/**
 * Turns a raw indicator value of type [I], read from a source of type [S], into a value of type [O].
 */
interface IndicatorConverter<in S, in I, out O> {

    /**
     * @param initialValue a raw value that an extractor gave, never null
     * @return the converted value, or null when the raw value has no meaning
     */
    fun convert(initialValue: I & Any, source: S): O?
}
