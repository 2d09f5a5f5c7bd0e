/*
 * Converter that turns a CharSequence indicator into its String form with toString; the source
 * argument is not used.
 */
package com.v3d.android.library.radio.radio.processing.converters.abstracts

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorConverter

/**
 * Gives the text of a CharSequence, such as an operator name.
 */
class CharSequenceToStringConverter<S> : IndicatorConverter<S, CharSequence?, String> {
    override fun convert(initialValue: CharSequence, source: S): String? = initialValue.toString()
}
