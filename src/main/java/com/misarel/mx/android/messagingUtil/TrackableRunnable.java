package com.misarel.mx.android.messagingUtil;

/**
 * A runnable that HandlerWrapper posts under a label, reporting its start and end.
 */
public interface TrackableRunnable extends Runnable {
}
