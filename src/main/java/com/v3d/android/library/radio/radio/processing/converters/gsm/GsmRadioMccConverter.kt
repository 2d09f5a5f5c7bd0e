/*
 * GSM MCC converter; all formatting is inherited unchanged from RadioMccConverter.
 */
package com.v3d.android.library.radio.radio.processing.converters.gsm

import com.v3d.android.library.radio.radio.processing.converters.abstracts.RadioMccConverter

class GsmRadioMccConverter<S> : RadioMccConverter<S>()
