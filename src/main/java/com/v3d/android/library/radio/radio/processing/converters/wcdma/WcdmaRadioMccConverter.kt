/*
 * WCDMA MCC converter; all formatting is inherited unchanged from RadioMccConverter.
 */
package com.v3d.android.library.radio.radio.processing.converters.wcdma

import com.v3d.android.library.radio.radio.processing.converters.abstracts.RadioMccConverter

class WcdmaRadioMccConverter<S> : RadioMccConverter<S>()
