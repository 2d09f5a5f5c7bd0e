package com.v3d.equalcore.internal.provider.impl.applications.volume;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * resolves android subscription identifiers
 */
public class SimSubscriptionResolver {

    /**
     * subscription manager
     */
    @Nullable
    private final SubscriptionManager subscriptionManager;

    /**
     * android telephony system
     */
    @Nullable
    private final TelephonyManager telephonyManager;

    /**
     * subscription id local cache
     */
    private final Map<String, Integer> subscriptionIdCache = new HashMap<>();

    public SimSubscriptionResolver(@NonNull final Context context) {
        // SubscriptionManager exists only from API 22. Below that it stays null, and both lookups
        // return null.
        telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            subscriptionManager = (SubscriptionManager)context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        } else {
            subscriptionManager = null;
        }
    }

    /**
     *   try to find a subscription id using a slot id
     * @param slotId : slot identifier
     * @return a subscription identifier or null
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public Integer findSubscriptionIdForSlot(@Nullable final Integer slotId) {
        // This returns null when slotId is null, a manager is missing, no subscription is active,
        // or no slot matches.
        if (slotId != null &&
                subscriptionManager != null &&
                telephonyManager != null &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // first find a subscription identifier
            final List<SubscriptionInfo> infos = subscriptionManager.getActiveSubscriptionInfoList();
            // check if information is present
            if (infos != null) {
                // search for the slot index
                for(final SubscriptionInfo info : infos) {
                    // match slot index
                    if (slotId == info.getSimSlotIndex()) {
                        // The first subscription in that slot wins.
                        return info.getSubscriptionId();
                    }
                }
            }
        }
        return null;
    }

    /**
     * @param slotId : slot identifier
     * @return the subscription id of the slot, or -1 (the value stored without a subscription)
     */
    public int findSubscriptionIdForSlotOrMissing(@Nullable final Integer slotId) {
        final Integer subscriptionId = findSubscriptionIdForSlot(slotId);
        return subscriptionId != null ? subscriptionId : -1;
    }


    /**
     *    try to find a subscription id using a imsi subscriber id
     * @param subscriberId : subscription identifier
     * @return a subscription identifier or null
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public Integer findSubscriptionIdForSubscriber(@Nullable final String subscriberId) {
        if (subscriberId != null)
        {
            // Only successful matches are cached, and entries are never removed. Misses are not
            // cached, so each miss queries Android again.
            Integer subscriptionId = subscriptionIdCache.get(subscriberId);
            // check local cache
            if (subscriptionId == null)
            {
                // not found check android manager
                if (subscriptionManager != null &&
                        telephonyManager != null &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                {
                    // Any exception during lookup ends the search and returns null.
                    try
                    {
                        // first find a subscription identifier
                        final List<SubscriptionInfo> infos = subscriptionManager.getActiveSubscriptionInfoList();
                        // check if information is present
                        if (infos != null)
                        {
                            // search for subscriber identifier (imsi)
                            for(final SubscriptionInfo info : infos)
                            {
                                // Below API 24, createForSubscriptionId is unavailable, so no
                                // subscriber can match and null is returned.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                {
                                    final TelephonyManager manager = telephonyManager.createForSubscriptionId(info.getSubscriptionId());
                                    // match subscriber identifier (imsi)
                                    if (subscriberId.equals(manager.getSubscriberId()))
                                    {
                                        // add to cache
                                        subscriptionId = info.getSubscriptionId();
                                        subscriptionIdCache.put(subscriberId,subscriptionId);
                                        return subscriptionId;
                                    }
                                }
                            }
                        }
                    }
                    catch (final Exception error)
                    {
                        // lookup failure is ignored, no subscription id is returned
                    }
                }
            }
            else
            {
                return subscriptionId;
            }
        }
        return null;
    }
}
