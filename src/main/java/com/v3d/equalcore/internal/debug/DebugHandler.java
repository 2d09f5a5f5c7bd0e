package com.v3d.equalcore.internal.debug;

import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.utils.LooperHandler;

/**
 * Handler used to send messages to LogSendListener
 */
public class DebugHandler extends LooperHandler<LogSendListener> {

    public DebugHandler(@NonNull LogSendListener writeLogsListener, @NonNull Looper looper) {
        super(writeLogsListener, looper);
    }

    @Override
    protected void handleMessage(LogSendListener writeLogsListener, Message msg) {
        // Codes and payloads must match: 10 carries a boxed Long, 20 carries an
        // EQTechnicalException, and 30 carries nothing. Any other code is ignored. The messages
        // run on the handler's looper thread.
        switch (msg.what) {
            case 10:
                long timestamp = (long) msg.obj;
                writeLogsListener.onLogSent(timestamp);
                break;
            case 20:
                EQTechnicalException e = (EQTechnicalException) msg.obj;
                writeLogsListener.onLogError(e);
                break;
            case 30:
                writeLogsListener.onLogCancelled();
                break;
            default:
                break;
        }
    }

    /**
     * Send to the handler the result of a successful log send
     *
     * @param timestamp -> value returned by the send
     */
    public void postTimestamp(long timestamp) {
        // The long is autoboxed to Long, which matches the unboxing cast for code 10.
        sendMessage(obtainMessage(10, timestamp));
    }

    /**
     * Send to the handler some information about the log exception
     *
     * @param e The log exception
     */
    public void postError(EQTechnicalException e) {
        sendMessage(obtainMessage(20, e));
    }
}
