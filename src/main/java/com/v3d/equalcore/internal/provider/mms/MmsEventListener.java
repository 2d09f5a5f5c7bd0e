package com.v3d.equalcore.internal.provider.mms;

import com.v3d.equalcore.internal.provider.feature.mms.message.InboxMessage;
import com.v3d.equalcore.internal.provider.feature.mms.message.MmsMessage;
import com.v3d.equalcore.internal.provider.feature.mms.message.MmsSentEvent;

/**
 * Listener for MMS events.
 *
 */
public class MmsEventListener {

    /**
     * Call when a new MMS transfer is starting.
     *
     * @param messageInboxTransfertStarted message
     */
    public void onTransferStarted(MmsMessage messageInboxTransfertStarted) {
    }

    /**
     * Call when a new MMS have finished his transfert.
     *
     * @param message message
     */
    public void onIncomingFinished(InboxMessage message) {
    }

    /**
     * Call When we have sent an mms
     *
     * @param mmsSentEvent message
     */
    public void onOutgoingFinished(MmsSentEvent mmsSentEvent) {

    }
}
