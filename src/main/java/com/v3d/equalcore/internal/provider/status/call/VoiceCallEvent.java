package com.v3d.equalcore.internal.provider.status.call;

/**
 * Event related to a voice call.
 */
public interface VoiceCallEvent
{

}
