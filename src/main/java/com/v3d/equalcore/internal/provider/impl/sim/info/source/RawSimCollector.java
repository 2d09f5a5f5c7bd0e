/*
 * Gathers one RawSim from a telephony holder by running a set of per-field sources and reading
 * their values back. The constructor registers the status, IMSI, operator, MCC, MNC and MSISDN
 * sources with the holder base class, and collect resolves each registered item against the given
 * data before the private read methods fetch each source's value. The MCC code, MNC code, slot and
 * sub id sources are stored but not registered, so collect never resolves them; they are reached
 * only through getters. Any source may be null, and its field then reads as null, except the
 * status, which falls back to ABSENT.
 */
package com.v3d.equalcore.internal.provider.impl.sim.info.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.enums.EQSimStatus;
import com.v3d.equalcore.internal.indicator.IndicatorHolder;
import com.v3d.equalcore.internal.provider.impl.sim.info.RawSim;

/**
 * This class is an {@link IndicatorHolder} that is used to collect raw information about a sim card.
 */
public class RawSimCollector<T> extends IndicatorHolder<FilteredSimSource<T, ?, ?>, T>{

    /**
     * the status source, if null the Status will be {@link EQSimStatus#ABSENT}
     */
    @Nullable
    private final FilteredSimSource<T, Integer, EQSimStatus> statusSource;

    /**
     * The imsi source
     */
    @Nullable
    private final FilteredSimSource<T, String, String> imsiSource;

    /**
     * The operator Label source
     */
    @Nullable
    private final FilteredSimSource<T, String, String> operatorSource;

    /**
     * The mcc source
     */
    @Nullable
    private final FilteredSimSource<T, String, String> mccSource;

    /**
     * The mnc source
     */
    @Nullable
    private final FilteredSimSource<T, String, String> mncSource;

    /**
     * The msisdn source
     */
    @Nullable
    private final FilteredSimSource<T, String, String> msisdnSource;

    /**
     * The mcc code source
     */
    @Nullable
    private final FilteredSimSource<T, Integer, Integer> mccCodeSource;

    /**
     * The mnc code source
     */
    @Nullable
    private final FilteredSimSource<T, Integer, Integer> mncCodeSource;

    /**
     * Exposed through getSlotSource only; because it is not registered, collect does not resolve
     * it.
     */
    @Nullable
    private final FilteredSimSource<T, Integer, Integer> slotSource;

    /**
     * Resolved by SimInfoProvider.getDefaultSubId rather than by collect, since it is not
     * registered.
     */
    @Nullable
    private final FilteredSimSource<T, Integer, Integer> subIdSource;

    public RawSimCollector(@Nullable FilteredSimSource<T, Integer, EQSimStatus> statusSource,
                                  @Nullable FilteredSimSource<T, String, String> imsiSource,
                                  @Nullable FilteredSimSource<T, String, String> operatorSource,
                                  @Nullable FilteredSimSource<T, String, String> mccSource,
                                  @Nullable FilteredSimSource<T, String, String> mncSource,
                                  @Nullable FilteredSimSource<T, String, String> msisdnSource,
                                  @Nullable FilteredSimSource<T, Integer, Integer> mccCodeSource,
                                  @Nullable FilteredSimSource<T, Integer, Integer> mncCodeSource,
                                  @Nullable FilteredSimSource<T, Integer, Integer> slotSource,
                                  @Nullable FilteredSimSource<T, Integer, Integer> subIdSource) {

        this.statusSource = statusSource;
        this.imsiSource = imsiSource;
        this.operatorSource = operatorSource;
        this.mccSource = mccSource;
        this.mncSource = mncSource;
        this.msisdnSource = msisdnSource;
        this.mccCodeSource = mccCodeSource;
        this.mncCodeSource = mncCodeSource;
        this.slotSource = slotSource;
        this.subIdSource = subIdSource;


        addItem(statusSource);
        addItem(imsiSource);
        addItem(operatorSource);
        addItem(mccSource);
        addItem(mncSource);
        addItem(msisdnSource);
    }

    @Nullable
    private String readImsi() {
        // A null source means the collector was built without an IMSI reader, so the field is
        // reported as missing rather than failing.
        if (imsiSource != null) {
            return imsiSource.getValue();
        }
        return null;
    }

    @Nullable
    private String readMcc() {
        if (mccSource != null) {
            return mccSource.getValue();
        }
        return null;
    }

    @Nullable
    private String readMnc() {
        if (mncSource != null) {
            return mncSource.getValue();
        }
        return null;
    }

    @Nullable
    private String readMsisdn() {
        if (msisdnSource != null) {
            return msisdnSource.getValue();
        }
        return null;
    }

    @Nullable
    private String readOperator() {
        if (operatorSource != null) {
            return operatorSource.getValue();
        }
        return null;
    }

    @NonNull
    private EQSimStatus readStatus(){
        // Status falls back to ABSENT both when no status source exists and when it yields null,
        // so the result is never null and SimMonitor takes its branch that clears all fields.
        if (statusSource != null) {
            EQSimStatus eqSimStatus = statusSource.getValue();
            if (eqSimStatus != null) {
                return eqSimStatus;
            }
        }
        return EQSimStatus.ABSENT;
    }

    public RawSim collect(@NonNull T data) {
        // Each registered source is resolved against the data before any value is read back; a
        // source whose shouldSkip is true returns null from resolve without calling the parent
        // resolver.
        for (FilteredSimSource<T, ?, ?> source : getItems()) {
            source.resolve(data);
        }
        // Example: if the status source yields null and only the MCC source yields "208", the
        // result has status ABSENT, MCC "208" and every other field null.
        return new RawSim(readStatus(), readImsi(), readOperator(), readMcc(), readMnc(), readMsisdn());
    }

    @Nullable
    public FilteredSimSource<T, Integer, Integer> getMncCodeSource() {
        return mncCodeSource;
    }

    @Nullable
    public FilteredSimSource<T, Integer, Integer> getSlotSource() {
        return slotSource;
    }

    @Nullable
    public FilteredSimSource<T, Integer, Integer> getMccCodeSource() {
        return mccCodeSource;
    }

    @Nullable
    public FilteredSimSource<T, String, String> getImsiSource() {
        return imsiSource;
    }

    @Nullable
    public FilteredSimSource<T, String, String> getMsisdnSource() {
        return msisdnSource;
    }

    /**
     * Returned as the raw source so callers can resolve it against their own holder, as
     * getDefaultSubId does with a generic SimTelephony.
     */
    @Nullable
    public FilteredSimSource<T, Integer, Integer> getSubIdSource() {
        return subIdSource;
    }
}
