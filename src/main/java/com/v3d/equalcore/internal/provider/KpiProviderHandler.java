package com.v3d.equalcore.internal.provider;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.utils.WeakReferenceHandler;

/**
 * Handler dedicated to handle events coming from {@link KpiProvider}.
 * This handler ensure that events are processed on the same thread.
 * This handler need to be linked to a {@link KpiProviderCallback} implementation
 */
public class KpiProviderHandler extends WeakReferenceHandler<KpiProviderCallback> {

    /**
     * Boolean to represent if the handler has been cancelled
     */
    private boolean cancelled = false;

    /**
     * Constructor
     * @param handler Reference through a weak reference
     * @param looper looper of the host {@link KpiProviderCallback}
     */
    public KpiProviderHandler(@NonNull KpiProviderCallback handler, @NonNull Looper looper) {
        super(handler, looper);
    }

    /**
     * Remove all pending messages related to this handler
     */
    private void removePendingMessages(){

        KpiProviderCallback handler = getReference();
        // Nothing to remove once the callback has been collected.
        if(handler != null && handler.getEvents() != null){

            // Iterate on events
            for(EQKpiEvents event : handler.getEvents()){

                // Remove them one by one
                removeMessages(event.ordinal());
            }
        }
    }

    /**
     * Return the identifier of the provider.
     * In case the callback is not available, returns "UNKNOWN"
     * @return the identifier of the provider.
     */
    public String getProviderId(){
        if(getReference() != null) return getReference().getIdentifier();
        return "UNKNOWN";
    }

    /**
     * Cancel the handler
     */
    public void cancel(){

        // Cancel handler internally
        cancelled = true;

        // The flag is set first, so any message that outlives the removal is still ignored.
        removePendingMessages();
    }

    @Override
    public boolean equals(Object obj) {

        // Handlers compare by identity, so two handlers wrapping the same callback are never
        // equal.
        if(obj instanceof Handler){
            return this == obj;
        }

        return super.equals(obj);
    }

    @Override
    public String toString() {

        KpiProviderCallback sink = getReference();
        if (sink != null){
            return "EQKpiProviderHandler{ID= " + sink.getIdentifier() + ", Events= " + sink.getEvents() + "}";
        } else {
            return "EQKpiProviderHandler{null}";
        }
    }

    /**
     * Method to process incoming message from {@link KpiProvider}
     * @param callback provided by the weak reference {@link WeakReferenceHandler}
     * @param message Message received by the handler
     */
    @Override
    protected void dispatchMessage(@NonNull KpiProviderCallback callback, Message message) {

        // Set by cancel(). Messages still queued are dropped here instead of reaching the
        // callback.
        if(cancelled) {
            return;
        }

        switch (message.what) {

            // Layout set by sendEvent: arg1 is the EQKpiEvents ordinal, arg2 is 1 when in call,
            // and obj is the EventPayload.
            case 100: // Event

                EventPayload payload = (EventPayload) message.obj;

                callback.onKpiEvent(
                        EQKpiEvents.values()[message.arg1], // Event
                        payload.getTimestamp(), // Timestamp
                        message.arg2 == 1, // isInCall
                        payload.getEventInterface(), // Serialisable Result
                        payload.getSnapshot()); // Snapshot
        }
    }

    public void sendEvent(EQKpiEvents eventId, EQKpiEventInterface result, boolean isInCall, long timestamp, EQSnapshotKpi eqSnapshotKpi) {

        EventPayload payload = new EventPayload(timestamp, result, eqSnapshotKpi);

        // For example, an event with ordinal 4 sent during a call becomes what=100, arg1=4,
        // arg2=1. The callback runs on this handler's looper thread.
        sendMessage(obtainMessage(100, eventId.ordinal(), isInCall ? 1 : 0, payload));
    }

    private class EventPayload{

        private EQKpiEventInterface eventInterface;
        private EQSnapshotKpi snapshot;
        private long timestamp;

        public EventPayload(long timestamp, EQKpiEventInterface result, EQSnapshotKpi eqSnapshotKpi){
            this.timestamp = timestamp;
            eventInterface = result;
            snapshot = eqSnapshotKpi;
        }

        public EQKpiEventInterface getEventInterface(){

            return eventInterface;
        }

        public EQSnapshotKpi getSnapshot() {
            return snapshot;
        }

        public long getTimestamp(){
            return timestamp;
        }
    }
}
