/*
 * Moves spool upload results onto the listener's looper thread. The notify methods post a message
 * tagged SENT or ERROR from any thread, and handleMessage() then calls the matching
 * SpoolSentListener method on the looper.
 */
package com.v3d.equalcore.internal.spooler;

import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.utils.LooperHandler;

/**
 * Helper inter-thread communication class to send results to the caller in it's own thread
 */
public class SpoolSendHandler extends LooperHandler<SpoolSentListener> {

    /**
     * Message codes that handleMessage() switches on. Other values are ignored.
     */
    private static final int SENT = 10;
    private static final int ERROR = 20;

    public SpoolSendHandler(@NonNull SpoolSentListener callback, @NonNull Looper looper) {
        super(callback, looper);
    }

    /**
     * msg.obj holds the Long boxed by notifySent() or the exception from notifyError(), and each
     * is cast back according to msg.what.
     */
    @Override
    protected void handleMessage(SpoolSentListener target, Message msg) {
        switch (msg.what){
            case SENT:
                target.onBytesSent((long) msg.obj);
                break;

            case ERROR:
                target.onTechnicalError((EQTechnicalException) msg.obj);
                break;
        }
    }

    /**
     * The byte count is autoboxed to Long so it can ride in msg.obj.
     */
    public void notifySent(long numberOfBytes){
        this.sendMessage(this.obtainMessage(SENT, numberOfBytes));
    }

    public void notifyError(EQTechnicalException exception){
        this.sendMessage(this.obtainMessage(ERROR, exception));
    }
}
