package com.v3d.android.library.radio.radio.processing.converters.gsm

/**
 * The GSM served signal is the RSSI, converted the same way.
 */
class GsmServedSignalConverter<S> : GsmRssiDbmConverter<S>()
