package com.v3d.equalcore.internal.provider.status.call;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.utils.WeakReferenceHandler;

/**
 * A handler dispatcher for {@link VoiceCallEvent}.
 */
public class CallEventDispatcher
{

    @NonNull
    private final CallEventHandler handler;

    /**
     * Default constructor.
     */
    protected CallEventDispatcher(@NonNull final Looper looper)
    {
        // Events are delivered on this looper's thread, not on the caller's.
        this.handler = new CallEventHandler(this, looper);

    }

    /**
     * Dispatches the event through the handler.
     */
    void dispatchEvent(VoiceCallEvent objEvent)
    {
        Handler eventHandler = this.handler;
        // Posting makes delivery asynchronous, so onEvent runs later on the looper thread. Only
        // message code 0 is used.
        eventHandler.sendMessage(eventHandler.obtainMessage(0, objEvent));
    }

    /**
     * Override to react to an event related to the call.
     */
    public void onEvent(VoiceCallEvent objEvent)
    {
        // Do nothing
    }

    /**
     * An handler to dispatch an event. For internal use only.
     */
    static class CallEventHandler extends WeakReferenceHandler<CallEventDispatcher>
    {

        CallEventHandler(@NonNull final CallEventDispatcher holder, @NonNull final Looper looper)
        {
            super(holder, looper);
        }

        @Override
        protected void dispatchMessage(@NonNull final CallEventDispatcher weakReferenceHolder, final Message msg)
        {
            // obj is always the VoiceCallEvent passed to dispatchEvent.
            weakReferenceHolder.onEvent((VoiceCallEvent) msg.obj);
        }
    }

}
