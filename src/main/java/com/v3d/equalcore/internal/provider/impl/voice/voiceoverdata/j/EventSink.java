/*
 * Receiver of collected voice call events; ExtraEventCollector implements it for ExtraCollectTask.
 */
package com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.j;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.k.VoiceCallEventWrapper;

interface EventSink {
    public void addEvent(@NonNull VoiceCallEventWrapper wrapper);
}
