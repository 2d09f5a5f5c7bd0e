/*
 * Waits for a single SMS delivered through the SMS Retriever API and hands its text to a callback,
 * tracking the wait as an APM child span. One shared instance is used. arm must run first: it sets
 * the context and span, registers for the broadcast and starts the retriever. The message and the
 * callback can arrive in either order. retrieve delivers a message that has already arrived, and
 * otherwise stores the callback for onReceive to complete. unarm unregisters the receiver and
 * closes the span.
 */
package com.misarel.user.core.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.misarel.mx.android.HandlerOps;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.apm.ApmChildSpan;
import com.misarel.mx.java.apm.ApmSpan;
import com.misarel.mx.java.apm.ApmSpanType;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.javalib.callbacks.ServiceResult;
import com.misarel.sdk.javalib.init.Singleton;

class SmsReceiver extends BroadcastReceiver
{
    //~: Static members

    private static Singleton<SmsReceiver> singleton = new Singleton<>(SmsReceiver::new);

    /**
     * Returns the one instance held by the Singleton, which is built from the no-argument
     * constructor.
     */
    public static SmsReceiver get()
    {
        return singleton.get();
    }

    //~: Instance members

    private String message;
    /**
     * Set by retrieve while no message has arrived yet; onReceive completes it.
     */
    private ServiceCallback<String> callback;
    private ApmSpan<?> apmSpan;
    private ApmChildSpan smsSpan;
    private Context context;
    /**
     * True only between arm and unarm, while the receiver is registered; onReceive ignores
     * broadcasts when this is false.
     */
    boolean armed = false;

    //~: Public methods

    void unarm()
    {
        // Unregistering a receiver that is not registered throws on Android, so the flag keeps
        // repeated unarm calls harmless.
        if (armed)
        {
            armed = false;
            context.unregisterReceiver(this);
        }

        // The span is closed on every call, even when the receiver was already unarmed.
        ApmSpan.close(smsSpan);
    }

    SmsReceiver arm(Context context, ApmSpan<?> apmSpan)
    {
        if (armed)
        {
            // Re-arming first drops the earlier registration and span, so the receiver is never
            // registered twice.
            unarm();
        }

        this.apmSpan = apmSpan;
        this.context = context;
        // Clears text from an earlier arm so that retrieve cannot return a stale message.
        this.message = null;
        this.armed = true;

        // Child of the caller's span; it is marked by the outcome and closed by unarm.
        smsSpan = apmSpan.addSpan(ApmSpanType.SMS, "SMS Receiver");

        // Register broadcast receiver
        // Specify the SMS_RETRIEVED action to only capture messages delivered by the SMS Retriever API
        context.registerReceiver(this, new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED"));

        // Start listening for SMS messages
        SmsRetriever.getClient(context).startSmsRetriever();
        return this;
    }

    public void retrieve(ServiceCallback<String> message)
    {
        if (null != this.message)
        {
            smsSpan.success(this.message);
            unarm();

            // The callback is posted to the main thread instead of being called inline.
            HandlerOps.invokeOnMainThread(() -> message.onSuccess(this.message));
        }
        else
        {
            this.callback = message;
        }
    }

    public void retry()
    {
        // Passes the last stored callback through retrieve again: a held message is delivered to
        // it, otherwise it stays waiting.
        retrieve(callback);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!armed)
        {
            return;
        }

        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()))
        {
            Bundle extras = intent.getExtras();
            // Success, timeout and failure are told apart by the status code in the extras.
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            switch (status.getStatusCode())
            {
                case CommonStatusCodes.SUCCESS:
                    // Get SMS message contents
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    Logger.DIRECT.d(this, "Received SMS Message");
                    // The text is always kept, so a retrieve call made later can still pick it up.
                    this.message = message;
                    if (null != callback)
                    {
                        smsSpan.success(message);
                        unarm();
                        callback.onSuccess(message);
                    }

                    break;

                // When no callback is waiting, a timeout leaves the receiver armed and the span
                // open.
                case CommonStatusCodes.TIMEOUT:
                    // Waiting for SMS timed out
                    if (null != callback)
                    {
                        smsSpan.failure("SMS Receiver Timeout");
                        unarm();
                        callback.onFailure(new ServiceFailure(ServiceResult.TIMEOUT));
                    }

                    break;

                // Any other status ends the wait even if no callback is waiting.
                default:
                    smsSpan.failure("SMS Receiver Failure");
                    unarm();
                    if (null != callback)
                    {
                        callback.onFailure(new ServiceFailure(ServiceResult.UNKNOWN, "Status: " + status.getStatusMessage()));
                    }
            }
        }
    }

    /**
     * Supplies the text by hand: it unarms and calls the stored callback on the calling thread,
     * without storing the text or marking the span.
     */
    public void onManualReceive(String message)
    {
        unarm();
        callback.onSuccess(message);
    }
}
