package com.v3d.android.library.core.provider.extractor.abstracts

/**
 * Reads one raw indicator value of type [I] from a source of type [S].
 */
interface IndicatorExtractor<in S, out I> {

    /**
     * @return the raw value, or null when the source does not hold it
     */
    fun extract(source: S): I?
}
