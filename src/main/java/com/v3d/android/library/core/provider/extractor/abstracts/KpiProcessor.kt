/*
 * The processor keeps its last result in a private field, exposed read-only through value, so that
 * SourceExtractor can count which KPIs gave something. Every call to process overwrites that
 * field, even with null.
 */
package com.v3d.android.library.core.provider.extractor.abstracts

import com.v3d.android.library.logger.EQLog

/**
 * Produces one KPI value from a source: the extractors are tried in order, each raw value goes
 * through the converter at the same index (none when the list or the entry is null) and the first
 * converted value that the validator accepts is kept. Null extractor entries are skipped.
 */
abstract class KpiProcessor<in S, out I, out O>(
    private val indicatorExtractors: List<IndicatorExtractor<S, I>?>,
    private val indicatorConverters: List<IndicatorConverter<S, I, O>?>?,
    private val indicatorValidator: IndicatorValidator<S, O>
) {

    /**
     * The value kept by the last [process], null when none was valid.
     */
    val value: O?
        get() = _value

    private var _value: O? = null

    /**
     * Processes [source] and keeps the result in [value]. A null source gives null.
     */
    @Suppress("UNCHECKED_CAST")
    open fun process(source: S?): O? {
        var result: O? = null
        if (source != null) {
            for ((index, extractor) in indicatorExtractors.withIndex()) {
                // An extractor that throws counts as one that gave nothing: the failure is logged
                // at verbose level and the loop moves on, just as it does for a null result.
                val rawValue = try {
                    extractor?.extract(source)
                } catch (e: Exception) {
                    EQLog.v(TAG, "$extractor failed on $source: $e")
                    null
                } ?: continue
                val converter = indicatorConverters?.getOrNull(index)
                // With no converter, the raw value is used as is through an unchecked cast, which
                // holds only when the extractor's type already fits O.
                val converted = if (converter != null) converter.convert(rawValue, source) else rawValue as O?
                if (converted != null && indicatorValidator.isValid(converted, source)) {
                    result = converted
                    break
                }
            }
        }
        // Assigned on every call, so a later call that finds nothing clears an earlier value.
        _value = result
        return result
    }

    companion object {
        private const val TAG = "KpiProcessor"
    }
}
