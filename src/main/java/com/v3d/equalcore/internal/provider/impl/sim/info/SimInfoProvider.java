/*
 * Reads SIM subscription data through the telephony and subscription services of the wrapped
 * context. Subscription lists come from SubscriptionManager only on API 22 and above with the
 * phone permission group granted; otherwise they are empty. SimTelephony holders are built by
 * createSimTelephony, which pairs the global TelephonyManager with an optional per-subscription
 * one and a default subscription id. That id comes from getDefaultSubId, which resolves the
 * collector's sub id source against a generic holder.
 */
package com.v3d.equalcore.internal.provider.impl.sim.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.ticket.EQPermissionsGroup;
import com.v3d.equalcore.internal.indicator.IndicatorResolver;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.info.source.RawSimCollector;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to read information from the SIM API.
 */
public class SimInfoProvider extends ContextWrapper {

    /**
     * The raw sim sources
     */
    @NonNull
    private final RawSimCollector<SimTelephony> rawSimSource;

    /**
     * The permission checker
     */
    @NonNull
    private final PermissionChecker permissionChecker;

    public SimInfoProvider(@NonNull Context context, @NonNull RawSimCollector<SimTelephony> rawSimSource, @NonNull PermissionChecker permissionChecker) {
        super(context);
        this.rawSimSource = rawSimSource;
        this.permissionChecker = permissionChecker;
    }

    /**
     * Build a {@link SimTelephony}
     * @param simIdentifier the sub id, null to build a generic
     * @return the created telephony manager holder, null if no telephony service
     */
    @Nullable
    public SimTelephony getSimTelephony(@Nullable SimIdentifier simIdentifier) {
        // Passing null as the default sub id makes createSimTelephony look it up through
        // getDefaultSubId, so each call resolves it again.
        return createSimTelephony(simIdentifier, null);
    }

    /**
     * Used to get the sim identifiers we can interact with
     * @return the list of identifiers.
     */
    @SuppressLint("MissingPermission")
    @NonNull
    public List<SimIdentifier> getSimIdentifiers() {
        List<SimIdentifier> identifierList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager subscriptionManager =
                    (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            // A missing service or an ungranted phone permission group leaves the list empty
            // rather than failing.
            if (subscriptionManager != null && permissionChecker.isGranted(EQPermissionsGroup.PERMISSION_GROUP_PHONE)) {
                List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                if (subscriptionInfoList != null) {
                    for (SubscriptionInfo info : subscriptionInfoList) {
                        // Each active subscription becomes one identifier that pairs its slot
                        // index with its subscription id.
                        identifierList.add(new SimIdentifier(info.getSimSlotIndex(), info.getSubscriptionId()));
                    }
                }
            }
        }
        return identifierList;
    }

    /**
     * Used to get the default sub id
     * @return the default sub id
     */
    public int getDefaultSubId() {
        IndicatorResolver<SimTelephony, ?, Integer> subIdSource = rawSimSource.getSubIdSource();
        if (subIdSource != null) {
            // Passing 0 as the default sub id is required: with null, createSimTelephony would
            // call back into this method and recurse without end. The holder built here has no
            // identifier, so it carries no per-subscription manager.
            Integer subId = subIdSource.resolve(createSimTelephony(null, 0));
            if (subId != null) {
                return subId;
            }
        }
        // Zero is returned when no sub id source is configured or when it resolves to null.
        return 0;
    }

    @Nullable
    private SimTelephony createSimTelephony(@Nullable SimIdentifier simIdentifier,
                                            @Nullable Integer defaultSubId) {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            TelephonyManager sub = null;
            // A per-subscription manager is created only above API 24 and only when an identifier
            // is given; otherwise the holder carries null, which SimMonitor checks before
            // registering its listener.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                if (null != simIdentifier) {
                    sub = telephonyManager.createForSubscriptionId(simIdentifier.getSubscriptionId());
                }
            }
            return new SimTelephony(telephonyManager, sub, simIdentifier,
                    defaultSubId == null ? getDefaultSubId() : defaultSubId);
        }
        // Null when the wrapped context provides no telephony service.
        return null;
    }

    @SuppressLint("MissingPermission")
    @NonNull
    public List<SubscriptionInfo> getActiveSubscriptions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager subscriptionManager =
                    (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            if (subscriptionManager != null && permissionChecker.isGranted(EQPermissionsGroup.PERMISSION_GROUP_PHONE)) {
                List<SubscriptionInfo> infoList = subscriptionManager.getActiveSubscriptionInfoList();
                if (infoList != null) {
                    // The system list is returned as is; the fallback below is a fresh empty list.
                    return infoList;
                }
            }
        }
        return new ArrayList<>();
    }
}
