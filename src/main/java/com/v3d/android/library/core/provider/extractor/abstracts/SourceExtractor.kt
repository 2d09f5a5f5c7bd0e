/*
 * Subclasses fill a private list through the protected add; other code reads only a copy of it,
 * through processors, and a count of the processors that hold a value.
 */
package com.v3d.android.library.core.provider.extractor.abstracts

/**
 * Holds the [KpiProcessor]s that read the KPIs of one kind of source [T].
 */
abstract class SourceExtractor<P : KpiProcessor<T, *, *>, T> {

    private val _processors = mutableListOf<P>()

    /**
     * The registered processors, in the order they were added.
     */
    val processors: List<P>
        get() = _processors.toList()

    /**
     * Registers [processor]; a null one is ignored.
     */
    protected fun add(processor: P?) {
        processor?.let { _processors.add(it) }
    }

    /**
     * Number of processors whose last processing gave a value.
     */
    fun countAvailableKPIs(): Int = _processors.count { it.value != null }
}
