/*
 * Moves SMS and MMS detections onto the handler's thread: each notify call queues one task and
 * returns at once.
 */
package com.v3d.equalcore.internal.provider.impl.sms;

import android.os.Handler;

/**
 * Receives the SMS that the observer and the SMS broadcasts detect. It is also the handler on
 * whose thread the observer is told of changes, so it is created on a looper thread; the notify
 * methods hand the events over to that thread.
 */
public abstract class SmsEventListener extends Handler {

    public abstract void onNewEvent(EQSmsEvent event);

    public abstract void onNewMms();

    public void notifyNewEvent(final EQSmsEvent event) {
        // Tasks run in the order they were posted, and each calls the abstract hook once.
        post(() -> onNewEvent(event));
    }

    public void notifyNewMms() {
        post(this::onNewMms);
    }
}
