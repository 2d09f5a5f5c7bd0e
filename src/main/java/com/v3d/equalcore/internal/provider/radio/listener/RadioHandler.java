/*
 * Drives a collector held through WeakReferenceHandler, either from queued messages or from direct
 * fetch requests.
 */
package com.v3d.equalcore.internal.provider.radio.listener;

import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.utils.WeakReferenceHandler;

class RadioHandler extends WeakReferenceHandler<RadioKpiCollector> {

    /**
     * Constructor
     *
     * @param reference collector receiving the messages
     * @param looper    looper of the handler
     */
    RadioHandler(@NonNull RadioKpiCollector reference, @NonNull Looper looper) {
        super(reference, looper);
    }

    @Override
    protected void dispatchMessage(@NonNull RadioKpiCollector reference, Message msg) {
        // Each message must carry a RadioMessage in obj; its timestamp and KPI part are passed to
        // processRadioKpi on the collector.
        RadioHandler.RadioMessage radioMessage = (RadioMessage) msg.obj;
        reference.processRadioKpi(radioMessage.timestamp, radioMessage.kpi);
    }

    /**
     * Posts no message: it calls fetchRadioKpi right away, on the calling thread, with a new empty
     * KPI part, the source tag and the timestamp. It does nothing when getReference returns null.
     */
    void dispatch(String source, long timestamp) {
        RadioKpiCollector collector = getReference();
        if(collector != null) {
            collector.fetchRadioKpi(new EQRadioKpiPart(), source, timestamp);
        }
    }

    static class RadioMessage {
        @NonNull EQRadioKpiPart kpi;
        long timestamp;
    }
}
