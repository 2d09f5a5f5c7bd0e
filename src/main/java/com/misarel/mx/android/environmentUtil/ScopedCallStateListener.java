/*
 * Reports phone call state changes to the abstract onCallStateChanged, converted to CallState, for
 * as long as this scope object lives. On Android 12 (S) and later, the constructor registers a
 * TelephonyCallback on a TelephonyManager for the default subscription, delivered on the main
 * executor. Earlier versions use the deprecated PhoneStateListener with LISTEN_CALL_STATE.
 * onDestroyStarting undoes whichever registration was made. Without read-phone-state permission,
 * nothing is registered and no callbacks ever arrive.
 */
package com.misarel.mx.android.environmentUtil;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import com.misarel.mx.android.ContextOps;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.refManagement.ScopeObject;

@Deprecated
public abstract class ScopedCallStateListener extends ScopeObject
{
    /**
     * Kept only for the permission check.
     */
    private final Context context;

    /**
     * telephonyManager is non-null only while a registration exists. The API 31 callback is stored
     * as Object and cast back only inside branches guarded for S and later.
     */
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    private Object telephonyCallback;

    public ScopedCallStateListener(final IScopeHolder scopeParent, final Context context)
    {
        super(scopeParent);

        this.context = context;

        final TelephonyManager mgr = ContextOps.getTelephonyManagerFrom(context);

        // Returning here leaves all three registration fields null, so onDestroyStarting skips
        // cleanup.
        if (!hasRequiredPermission()) return;

        // On S and later, the callback reports only the state code, without a phone number.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            //noinspection deprecation
            (telephonyManager = mgr.createForSubscriptionId(SubscriptionManager.getDefaultSubscriptionId()))
               .registerTelephonyCallback(context.getMainExecutor(),
                                          (TelephonyCallback) (telephonyCallback = new TargetApi31TelephonyCallbackImpl()
                                          {
                                              @Override
                                              public void onCallStateChanged(final int state)
                                              {
                                                  ScopedCallStateListener.this.onCallStateChanged(CallState.fromCode(
                                                          state));
                                              }
                                          }));
        else
        {
            telephonyManager = mgr;
            //noinspection deprecation
            mgr.listen(phoneStateListener = new PhoneStateListener()
                       {
                           @SuppressWarnings("deprecation")
                           @Override
                           public void onCallStateChanged(final int state,
                                                          final String phoneNumber)
                           {
                               ScopedCallStateListener.this.onCallStateChanged(CallState.fromCode(state));
                           }
                       },
                       PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Convenience form for a context that is also its own scope parent.
     */
    public <T extends Context & IScopeHolder> ScopedCallStateListener(final T scopeParentContext)
    {
        this(scopeParentContext, scopeParentContext);
    }

    protected abstract void onCallStateChanged(final CallState state);

    @Override
    protected void onDestroyStarting()
    {
        // The SDK check is repeated so the cast to TelephonyCallback only runs where that class
        // exists. The fields are cleared afterwards, so a second call is a no-op.
        if (telephonyManager != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && telephonyCallback != null)
                telephonyManager.unregisterTelephonyCallback((TelephonyCallback) telephonyCallback);
            else if (phoneStateListener != null)
                //noinspection deprecation
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            telephonyManager = null;
            telephonyCallback = null;
            phoneStateListener = null;
        }
        super.onDestroyStarting();
    }

    private boolean hasRequiredPermission()
    {
        return TelephonyManagerExtensions.hasReadPhoneStatePermission(context);
    }

    /**
     * Combines TelephonyCallback with CallStateListener so one anonymous object can be registered
     * and also receive call state events. The platform delivers only the events for listener
     * interfaces the callback implements.
     */
    @TargetApi(31)
    private static abstract class TargetApi31TelephonyCallbackImpl extends TelephonyCallback implements TelephonyCallback.CallStateListener
    {}
}
