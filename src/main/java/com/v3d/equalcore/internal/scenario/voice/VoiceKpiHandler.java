/*
 * Moves voice call events onto the thread whose Looper this Handler is bound to. Each send method
 * wraps a state code, an elapsed time or a finished KPI in a Message, and handleMessage unpacks it
 * by its what code and calls the matching abstract callback, so subclasses only implement the
 * callbacks.
 */
package com.v3d.equalcore.internal.scenario.voice;

import android.os.Handler;
import android.os.Message;

import com.v3d.equalcore.internal.kpi.base.EQVoiceKpi;

public abstract class VoiceKpiHandler extends Handler {

    /**
     * Message what codes read by handleMessage; a message with any other code falls through the
     * switch and is ignored.
     */
    private static final int EVENT_STARTED = 100;
    private static final int EVENT_STATE = 400;
    private static final int EVENT_ABORTED = 300;
    private static final int EVENT_DURATION = 500;
    private static final int EVENT_FINISHED = 200;

    public abstract void onStarted();

    public abstract void onState(int state);

    public abstract void onAborted(EQVoiceKpi kpi);

    public abstract void onFinished(EQVoiceKpi kpi);

    public abstract void onDuration(int elapseRealtime);

    void sendState(int stateResourceValue) {
        sendMessage(obtainMessage(EVENT_STATE, stateResourceValue));
    }

    void sendDuration(int elapseTime) {
        sendMessage(obtainMessage(EVENT_DURATION, elapseTime));
    }

    void sendFinished(EQVoiceKpi kpi) {
        sendMessage(obtainMessage(EVENT_FINISHED, kpi));
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case EVENT_STARTED:
                onStarted();
                break;
            case EVENT_STATE:
                // obj holds the Integer that obtainMessage boxed from the int in sendState, and
                // the cast unboxes it.
                onState((int) msg.obj);
                break;
            case EVENT_DURATION:
                onDuration((int) msg.obj);
                break;
            case EVENT_FINISHED:
                onFinished((EQVoiceKpi) msg.obj);
                break;
            case EVENT_ABORTED:
                onAborted((EQVoiceKpi) msg.obj);
                break;
        }


    }
}
