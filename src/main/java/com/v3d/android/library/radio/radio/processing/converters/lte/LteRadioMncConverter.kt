/*
 * LTE MNC converter; all formatting is inherited unchanged from RadioMncConverter.
 */
package com.v3d.android.library.radio.radio.processing.converters.lte

import com.v3d.android.library.radio.radio.processing.converters.abstracts.RadioMncConverter

class LteRadioMncConverter<S> : RadioMncConverter<S>()
