/*
 * Gives callers one entry point for SIM data by combining a raw SIM collector built from the
 * anonymity filter, a SimInfoProvider repository and a permission checker. Lookup methods list SIM
 * identifiers from the repository, fetch each SIM's telephony object, then run a resolver taken
 * from the collector to read a value. Selection methods turn a resolved number into a
 * SimIdentifier by matching it against subscription ids. They fall back to the first SIM when no
 * telephony or resolver is available. Phone-state reads are gated on READ_PHONE_STATE and yield
 * empty results otherwise.
 */
package com.v3d.equalcore.internal.provider.impl.sim;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.telephony.SubscriptionInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.equalcore.internal.indicator.IndicatorResolver;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimInfoProvider;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;
import com.v3d.equalcore.internal.provider.impl.sim.info.source.RawSimCollector;
import com.v3d.equalcore.internal.provider.impl.sim.factory.SimProviderFactory;
import com.v3d.equalcore.internal.utils.OptionalValue;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.List;

/**
 * Access to the SIM information of the device
 */
@SuppressWarnings("WeakerAccess")
public class SimInformationWrapper extends ContextWrapper {

    /**
     * Collector of the raw SIM indicators
     */
    @NonNull
    private final RawSimCollector<SimTelephony> simInfoCache;
    /**
     * Repository of SIM identifiers, subscriptions and per-SIM telephony; it reads through
     * simInfoCache and permissionChecker.
     */
    @NonNull
    private final SimInfoProvider simRepository;
    @NonNull
    private final PermissionChecker permissionChecker;
    /**
     * Besides building the collector in the constructor, it is only returned by
     * getAnonymousFilter.
     */
    @NonNull
    private final KpiAnonymousFilter anonymousFilter;

    /**
     * Default public constructor
     */
    public SimInformationWrapper(@NonNull Context base, @NonNull KpiAnonymousFilter anonymousFilter) {
        super(base);

        this.anonymousFilter = anonymousFilter;
        // The collector and the checker must exist before the repository, because the repository
        // receives both.
        this.simInfoCache = new SimProviderFactory(anonymousFilter).getCollector();
        permissionChecker = new PermissionChecker(base);
        simRepository = new SimInfoProvider(base, simInfoCache, permissionChecker);
    }

    /**
     * From android LOLLIPOP_MR1
     *
     * @return a list of active sim cards
     */
    @TargetApi(22)
    @NonNull
    public List<SubscriptionInfo> getSubscriptionInfos() {
        return simRepository.getActiveSubscriptions();
    }

    /**
     * Define the usable sim card identifier on the phone
     */
    @NonNull
    public OptionalValue<SimIdentifier> getPreferredSim() {
        final List<SimIdentifier> identifiers = getSimIdentifiers();
        if (!identifiers.isEmpty()) {
            if (identifiers.size() == 1) {
                //Use default sim
                return new OptionalValue<>(identifiers.get(0));
            } else {
                //Use mcc to find preferred sim
                return getSimByMcc();
            }
        } else {
            // When no SIM is listed, the result is the no-argument OptionalValue.
            return new OptionalValue<>();
        }
    }

    /**
     * Verify if a line number is available for the given SIM
     *
     * @return true if {@link #getLineNumber(SimIdentifier)} gives a value
     */
    public boolean hasSubscriberInfo(@NonNull SimIdentifier simIdentifier) {
        // Returns true exactly when the OptionalValue from getLineNumber carries a non-null value;
        // without READ_PHONE_STATE that OptionalValue is the empty one.
        final OptionalValue<String> lineNumber = getLineNumber(simIdentifier);
        //noinspection ConstantConditions
        return lineNumber.getValue() != null;
    }

    @NonNull
    public OptionalValue<SimIdentifier> getSimByMnc() {
        // The search stops at the first SIM that has both telephony data and a resolver. Its
        // resolved number is matched against subscription ids, and whatever
        // findSimBySubscriptionId returns ends the search, even when nothing matched.
        final List<SimIdentifier> identifiers = getSimIdentifiers();
        if (!identifiers.isEmpty()) {
            for (SimIdentifier simIdentifier : identifiers) {
                // Find the telephony data linked with the simIdentifier
                final SimTelephony simTelephony = simRepository.getSimTelephony(simIdentifier);
                if (simTelephony != null) {
                    // Find the resolver using the telephony to find the relevant subscription id
                    IndicatorResolver<SimTelephony, ?, Integer> resolver = simInfoCache.getSlotSource();
                    if (resolver != null) {
                        Integer mnc = resolver.resolve(simTelephony);
                        return findSimBySubscriptionId(identifiers, new OptionalValue<>(mnc));
                    }
                }
            }
            // Reached only when no SIM yielded both telephony data and a resolver, so the first
            // listed SIM is the fallback.
            return new OptionalValue<>(identifiers.get(0));
        } else {
            return new OptionalValue<>();
        }
    }

    @NonNull
    public OptionalValue<SimIdentifier> getSimByImsi() {
        // Follows the same flow as getSimByMnc with a different collector resolver; a number
        // matching no subscription id yields an empty result rather than the first SIM.
        final List<SimIdentifier> identifiers = getSimIdentifiers();
        if (!identifiers.isEmpty()) {
            for (SimIdentifier simIdentifier : identifiers) {
                // Find the telephony data linked with the simIdentifier
                final SimTelephony simTelephony = simRepository.getSimTelephony(simIdentifier);
                if (simTelephony != null) {
                    // Find the resolver using the telephony to find the relevant subscription id
                    IndicatorResolver<SimTelephony, ?, Integer> resolver = simInfoCache.getMccCodeSource();
                    if (resolver != null) {
                        Integer mcc = resolver.resolve(simTelephony);
                        return findSimBySubscriptionId(identifiers, new OptionalValue<>(mcc));
                    }
                }
            }
            return new OptionalValue<>(identifiers.get(0));
        } else {
            return new OptionalValue<>();
        }
    }

    @NonNull
    public KpiAnonymousFilter getAnonymousFilter() {
        return anonymousFilter;
    }

    @TargetApi(22)
    @NonNull
    public List<SimIdentifier> getSimIdentifiers() {
        // Listing order matters, because the selection methods fall back to index 0 and
        // findSimBySubscriptionId returns the earliest match.
        return simRepository.getSimIdentifiers();
    }

    @Nullable
    public Integer getPreferredSubscriptionId() {
        // May be null; SimKpiProvider substitutes Integer.MAX_VALUE in that case.
        return simRepository.getDefaultSubId();
    }


    @NonNull
    public OptionalValue<String> getLineNumberOf(@NonNull OptionalValue<SimIdentifier> identifier) {
        // An absent or null identifier short-circuits to an empty result without any permission
        // check.
        final SimIdentifier identifierValue = identifier.getValue();
        if (identifierValue != null) {
            return getLineNumber(identifierValue);
        } else {
            return new OptionalValue<>();
        }
    }

    public @NonNull
    OptionalValue<SimIdentifier> getSimByMcc() {
        // Works like getSimByMnc, except that a null resolved value moves on to the next SIM
        // instead of ending the search; getPreferredSim relies on this method when several SIMs
        // are listed.
        final List<SimIdentifier> identifiers = getSimIdentifiers();
        if (!identifiers.isEmpty()) {
            for (SimIdentifier simIdentifier : identifiers) {
                // Find the telephony data linked with the simIdentifier
                final SimTelephony simTelephony = simRepository.getSimTelephony(simIdentifier);
                if (simTelephony != null) {
                    // Find the resolver using the telephony to find the relevant subscription id
                    IndicatorResolver<SimTelephony, ?, Integer> resolver = simInfoCache.getMncCodeSource();
                    if (resolver != null) {
                        Integer mcc = resolver.resolve(simTelephony);
                        if (mcc != null) {
                            return findSimBySubscriptionId(identifiers, new OptionalValue<>(mcc));
                        }
                    }
                }
            }
            // Fallback when no SIM resolved a non-null value; for example, two SIMs without
            // telephony data give the first of the two.
            return new OptionalValue<>(identifiers.get(0));
        } else {
            return new OptionalValue<>();
        }
    }

    public @NonNull
    OptionalValue<String> getLineNumber(@NonNull SimIdentifier simIdentifier) {
        // Without READ_PHONE_STATE the repository is never queried and the result is empty; the
        // result is also empty when the telephony, the resolver or the resolved string is missing.
        if (permissionChecker.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            @SuppressLint("MissingPermission") final SimTelephony simTelephony = simRepository.getSimTelephony(simIdentifier);
            if (simTelephony != null) {
                // Find the resolver of the line number
                IndicatorResolver<SimTelephony, ?, String> resolver = simInfoCache.getImsiSource();
                if (resolver != null) {
                    String lineNumber = resolver.resolve(simTelephony);
                    if (lineNumber != null) {
                        return new OptionalValue<>(lineNumber);
                    }
                }
            }
        }

        return new OptionalValue<>();
    }

    public @Nullable
    String getSubscriberId(@Nullable SimIdentifier simIdentifier) {
        // Uses the same gate as getLineNumber, but every failure yields null instead of an empty
        // OptionalValue, and a null identifier is passed straight to the repository.
        if (permissionChecker.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            @SuppressLint("MissingPermission") final SimTelephony simTelephony = simRepository.getSimTelephony(simIdentifier);
            if (simTelephony != null) {
                // Find the resolver of the subscriber id
                IndicatorResolver<SimTelephony, ?, String> resolver = simInfoCache.getMsisdnSource();
                if (resolver != null) {
                    return resolver.resolve(simTelephony);
                }
            }
        }
        return null;
    }

    @NonNull
    private OptionalValue<SimIdentifier> findSimBySubscriptionId(@NonNull List<SimIdentifier> identifiers, @NonNull OptionalValue<Integer> mSubscriptionId) {
        // An absent input yields the empty OptionalValue, while a present but null value yields an
        // OptionalValue wrapping null, which differs from the empty one.
        if (mSubscriptionId.isPresent()) {
            if (mSubscriptionId.getValue() == null) {
                return new OptionalValue<>(null);
            }

            for (SimIdentifier identifier : identifiers) {
                // The Integer is unboxed against the int id, so values compare numerically: 3
                // against identifiers (0,2) and (1,3) returns (1,3), and with duplicate ids the
                // earliest wins.
                if (mSubscriptionId.getValue() == identifier.getSubscriptionId()) {
                    return new OptionalValue<>(identifier);
                }
            }
        }
        // No match yields the empty OptionalValue, not a fallback SIM.
        return new OptionalValue<>();
    }

}
