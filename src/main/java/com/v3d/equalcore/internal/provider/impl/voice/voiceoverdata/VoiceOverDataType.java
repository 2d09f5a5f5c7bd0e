/*
 * Three ways a voice call is carried: circuit, VoLTE or VoWiFi.
 */
package com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata;

/**
 * How a voice call is carried: circuit switched, over LTE or over Wi-Fi
 */
public enum VoiceOverDataType {
    CIRCUIT_CALL,
    VOLTE,
    VOWIFI
}
