/*
 * Receives SMS_RECEIVED broadcasts for the lifetime of a scope object. It decodes each entry of
 * the intent's "pdus" extra into an SmsMessage and passes them one at a time to onReceived. An
 * optional time-to-live schedules onLifetimeExpired on the main thread; expiry only calls that
 * hook and does not itself stop reception.
 */
package com.misarel.mx.android.environmentUtil;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;

import androidx.annotation.Nullable;

import com.misarel.mx.android.HandlerOps;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.eventUtil.EventInfo;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.time.TimeSpan;

@TargetApi(19)
public abstract class SmsBroadcastReceiver extends ScopeParentableBroadcastReceiver
{
    /**
     * Built once and shared by every instance.
     */
    private static final IntentFilter INTENT_FILTER;

    static
    {
        INTENT_FILTER = new IntentFilter();
        INTENT_FILTER.addAction("android.provider.Telephony.SMS_RECEIVED");
    }

    public SmsBroadcastReceiver(final IScopeHolder parent,
                                final ContextWrapper host,
                                @Nullable final TimeSpan timeToLive)
    {
        // The superclass registers the receiver here, before the parent below is set.
        super(host, INTENT_FILTER);

        setParent(parent);
        if (timeToLive != null)
        {
            HandlerOps.invokeOnMainThreadAfter(timeToLive,
                                               new Action()
                                               {
                                                   @Override
                                                   public void invoke()
                                                   {
                                                       // If the timer fires after disposal has begun, the
                                                       // hook is skipped.
                                                       if (hasDisposalStarted()) return;

                                                       _Log.i("Lifetime expired.");
                                                       // The depth is restored in finally, so an exception
                                                       // from onLifetimeExpired cannot leave it raised.
                                                       EventInfo.incrementInvokationDepth();
                                                       try
                                                       {
                                                           onLifetimeExpired();
                                                       }
                                                       finally
                                                       {
                                                           EventInfo.decrementInvokationDepth();
                                                       }
                                                   }
                                               });
        }
    }

    protected abstract void onReceived(final SmsMessage smsMessage);

    /**
     * Does nothing unless a subclass overrides it.
     */
    protected void onLifetimeExpired()
    {
    }

    @Override
    protected final void onReceive(final Context context, final Intent intent)
    {
        try
        {
            final Bundle bundle = intent.getExtras();
            // A broadcast without extras is ignored.
            if (bundle == null) return;

            // A multipart message arrives as several PDUs, and each PDU is reported as a separate
            // SmsMessage.
            final Object[] messages = (Object[]) bundle.get("pdus");

            for (final Object message : messages)
                onReceived(SmsMessage.createFromPdu((byte[]) message));
        }
        catch(final Exception ex)
        {
            // Any exception, including a missing "pdus" entry or a bad cast, is logged. PDUs after
            // the failing one in the same broadcast are not delivered.
            _Log.eStackTrace(ex);
        }
    }
}
