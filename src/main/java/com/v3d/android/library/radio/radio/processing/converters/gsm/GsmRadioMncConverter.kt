/*
 * GSM MNC converter; all formatting is inherited unchanged from RadioMncConverter.
 */
package com.v3d.android.library.radio.radio.processing.converters.gsm

import com.v3d.android.library.radio.radio.processing.converters.abstracts.RadioMncConverter

class GsmRadioMncConverter<S> : RadioMncConverter<S>()
