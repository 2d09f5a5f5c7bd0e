/*
 * Builds the ten per-field sources of a RawSimCollector in its constructor and hands the collector
 * out through getCollector. Each source is a FilteredSimSource subclass fed with a list of
 * extractors. Three private helpers use apiLevel and Build.VERSION.SDK_INT to choose, for every
 * field, whether the plain extractor, the invoker-backed one or both go into that list, and in
 * what order. Extractors backed by TelephonyManager exist only when the InvokerRegistry supplies
 * an invoker, while the three subscription-id extractors share a separately created one. Converter
 * lists are sized to the chosen extractor lists, and one extractor list is shared by two sources.
 */
package com.v3d.equalcore.internal.provider.impl.sim.factory;

import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.equalcore.external.manager.result.enums.EQSimStatus;
import com.v3d.equalcore.internal.indicator.IndicatorConverter2;
import com.v3d.equalcore.internal.indicator.IndicatorExtractor2;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;
import com.v3d.equalcore.internal.provider.impl.sim.info.source.FilteredSimSource;
import com.v3d.equalcore.internal.provider.impl.sim.info.source.RawSimCollector;
import com.v3d.equalcore.internal.provider.impl.sim.telephony.converter.MccParser;
import com.v3d.equalcore.internal.provider.impl.sim.telephony.converter.MncParser;
import com.v3d.equalcore.internal.provider.impl.sim.telephony.converter.SimStatusMapper;
import com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.DataSubscriptionIdProvider;
import com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.Line1NumberProvider;
import com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.NetworkOperatorNameProvider;
import com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.PhoneCountProvider;
import com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.SimOperatorProvider;
import com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.SimStateProvider;
import com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.SmsSubscriptionIdProvider;
import com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.SubscriberIdProvider;
import com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.VoiceSubscriptionIdProvider;
import com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.reflect.ReflectDataSubscriptionIdProvider;
import com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.reflect.ReflectLine1NumberProvider;
import com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.reflect.ReflectPhoneCountProvider;
import com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.reflect.ReflectSimOperatorNameProvider;
import com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.reflect.ReflectSimOperatorProvider;
import com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.reflect.ReflectSimStateProvider;
import com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.reflect.ReflectSmsSubscriptionIdProvider;
import com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.reflect.ReflectSubscriberIdProvider;
import com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.reflect.ReflectVoiceSubscriptionIdProvider;
import com.v3d.equalcore.internal.provider.impl.sim.filter.ImeiValidator;
import com.v3d.equalcore.internal.provider.impl.sim.filter.LengthBelowThreeValidator;
import com.v3d.equalcore.internal.provider.impl.sim.filter.MaxLength3Validator;
import com.v3d.equalcore.internal.provider.impl.sim.filter.NoOpIntegerCheck;
import com.v3d.equalcore.internal.provider.impl.sim.filter.NoOpIntegerValidator;
import com.v3d.equalcore.internal.provider.impl.sim.filter.NoOpSimStatusValidator;
import com.v3d.equalcore.internal.provider.impl.sim.filter.NoOpStringValidator;
import com.v3d.equalcore.internal.provider.impl.sim.filter.NonAlphabeticValidator;
import com.v3d.equalcore.internal.provider.impl.sim.filter.NonNegativeIntegerValidator;
import com.v3d.equalcore.internal.provider.impl.sim.filter.PassThroughIntegerValidator;
import com.v3d.equalcore.internal.provider.impl.sim.provider.CellIdProvider;
import com.v3d.equalcore.internal.provider.impl.sim.provider.CellInfoProvider;
import com.v3d.equalcore.internal.provider.impl.sim.provider.IccIdProvider;
import com.v3d.equalcore.internal.provider.impl.sim.provider.ImeiProvider;
import com.v3d.equalcore.internal.provider.impl.sim.provider.ImsiProvider;
import com.v3d.equalcore.internal.provider.impl.sim.provider.LacProvider;
import com.v3d.equalcore.internal.provider.impl.sim.provider.MsisdnProvider;
import com.v3d.equalcore.internal.provider.impl.sim.provider.OperatorProvider;
import com.v3d.equalcore.internal.provider.impl.sim.provider.SimStatusProvider;
import com.v3d.equalcore.internal.reflect.InvokerRegistry;
import com.v3d.equalcore.internal.reflect.MethodInvoker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Factory for Telephony provider.
 */
public class SimProviderFactory {

    /**
     * Built once by the constructor and returned as is by getCollector; the factory keeps no other
     * state.
     */
    @NonNull
    private final RawSimCollector<SimTelephony> collector;

    public SimProviderFactory(@NonNull KpiAnonymousFilter anonymousFilter) {
        // Integer.MAX_VALUE makes every apiLevel > 1 test in selectProviders pass, so with this
        // constructor the choice depends only on the SDK version; a fresh InvokerRegistry is asked
        // for the TelephonyManager invoker.
        this(Integer.MAX_VALUE, anonymousFilter, new InvokerRegistry());
    }

    /**
     * Creates a new instance.
     * @param apiLevel values above 1 allow the invoker-backed extractors to be selected.
     */
    public SimProviderFactory(int apiLevel, @NonNull KpiAnonymousFilter anonymousFilter, @NonNull InvokerRegistry invokers) {

        // May be null; every TelephonyManager-backed extractor below is then left null, and the
        // helpers fall back to the plain extractor alone.
        MethodInvoker<TelephonyManager> tmInvoker = invokers.get(TelephonyManager.class);
        // Created here rather than taken from the registry, so the three subscription-id
        // extractors built on it are never null, which matches the non-null internal argument of
        // selectProvidersBySdk.
        MethodInvoker<Class<?>> smInvoker = new MethodInvoker<>();

        SimStateProvider simStateProvider = new SimStateProvider();
        IndicatorExtractor2<SimTelephony, Integer> reflectSimState = tmInvoker != null ? new ReflectSimStateProvider(tmInvoker) : null;

        // One SimStatusMapper is added per chosen extractor, so the converter list always has the
        // same size as the extractor list, whether that is one or two.
        List<? extends IndicatorExtractor2<SimTelephony, Integer>> simStateProviders = selectProviders(apiLevel, simStateProvider, reflectSimState);
        List<IndicatorConverter2<SimTelephony, Integer, EQSimStatus>> statusConverters = new ArrayList<>();
        for (int i = 0; i < simStateProviders.size(); ++i) {
            statusConverters.add(new SimStatusMapper());
        }

        SimOperatorProvider simOperatorProvider = new SimOperatorProvider();
        IndicatorExtractor2<SimTelephony, String> reflectSimOperator = tmInvoker != null ? new ReflectSimOperatorProvider(tmInvoker) : null;

        // This one extractor list feeds both IccIdProvider and OperatorProvider; the loop below
        // builds an MccParser list and an MncParser list of the same size, one for each of them.
        List<? extends IndicatorExtractor2<SimTelephony, String>> operatorProviders = selectProviders(apiLevel, simOperatorProvider, reflectSimOperator);
        List<IndicatorConverter2<SimTelephony, String, String>> mccConverters = new ArrayList<>();
        List<IndicatorConverter2<SimTelephony, String, String>> mncConverters = new ArrayList<>();
        for (int i = 0; i < operatorProviders.size(); ++i) {
            mncConverters.add(new MncParser());
            mccConverters.add(new MccParser());
        }

        // Takes the status extractor list together with its equal-sized SimStatusMapper list.
        SimStatusProvider simStatusProvider =
                new SimStatusProvider(simStateProviders, statusConverters, new NoOpSimStatusValidator());

        SubscriberIdProvider subscriberIdProvider = new SubscriberIdProvider();
        IndicatorExtractor2<SimTelephony, String> reflectSubscriberId = tmInvoker != null ? new ReflectSubscriberIdProvider(tmInvoker) : null;

        // The anonymous filter passed here is the one ImsiProvider.shouldSkip consults under the
        // IMSI key.
        ImsiProvider imsiProvider = new ImsiProvider(selectProviders(apiLevel, subscriberIdProvider,
                reflectSubscriberId), new ImeiValidator(), anonymousFilter);

        NetworkOperatorNameProvider networkOperatorNameProvider = new NetworkOperatorNameProvider();
        IndicatorExtractor2<SimTelephony, String> reflectSimOperatorName = tmInvoker != null ? new ReflectSimOperatorNameProvider(tmInvoker) : null;

        // A plain FilteredSimSource with no converter list, only the extractors and a
        // NoOpStringValidator.
        FilteredSimSource<SimTelephony, String, String> simOperatorNameProvider = new FilteredSimSource<>(selectProviders(apiLevel, networkOperatorNameProvider,
                reflectSimOperatorName), new NoOpStringValidator());

        // Receives the shared operator extractors with the MccParser list and a
        // MaxLength3Validator.
        IccIdProvider iccIdProvider = new IccIdProvider(operatorProviders, mccConverters, new MaxLength3Validator());

        // Same extractors as IccIdProvider, but with the MncParser list and a
        // LengthBelowThreeValidator.
        OperatorProvider operatorProvider = new OperatorProvider(operatorProviders, mncConverters, new LengthBelowThreeValidator());

        Line1NumberProvider line1NumberProvider = new Line1NumberProvider();
        IndicatorExtractor2<SimTelephony, String> reflectLine1Number = tmInvoker != null ? new ReflectLine1NumberProvider(tmInvoker) : null;

        MsisdnProvider msisdnProvider = new MsisdnProvider(selectProviders(apiLevel,
                line1NumberProvider, reflectLine1Number), new NonAlphabeticValidator(), anonymousFilter);

        VoiceSubscriptionIdProvider voiceProvider = new VoiceSubscriptionIdProvider();
        // Built whether or not tmInvoker exists, since it runs on smInvoker.
        IndicatorExtractor2<SimTelephony, Integer> reflectVoiceProvider = new ReflectVoiceSubscriptionIdProvider(smInvoker);

        // Unlike the TelephonyManager-backed fields, the three subscription-id lists ignore
        // apiLevel and depend on the SDK version alone.
        CellInfoProvider cellInfoProvider = new CellInfoProvider(selectProvidersBySdk(voiceProvider, reflectVoiceProvider), new PassThroughIntegerValidator());

        DataSubscriptionIdProvider dataSubscriptionIdProvider = new DataSubscriptionIdProvider();
        IndicatorExtractor2<SimTelephony, Integer> reflectDataProvider = new ReflectDataSubscriptionIdProvider(smInvoker);

        CellIdProvider cellIdProvider = new CellIdProvider(selectProvidersBySdk(dataSubscriptionIdProvider, reflectDataProvider), new NoOpIntegerValidator());

        SmsSubscriptionIdProvider smsSubscriptionIdProvider = new SmsSubscriptionIdProvider();
        IndicatorExtractor2<SimTelephony, Integer> reflectSmsSubscriptionProvider = new ReflectSmsSubscriptionIdProvider(smInvoker);

        LacProvider lacProvider = new LacProvider(selectProvidersBySdk(smsSubscriptionIdProvider, reflectSmsSubscriptionProvider), new NoOpIntegerCheck());

        PhoneCountProvider phoneCountProvider = new PhoneCountProvider();
        IndicatorExtractor2<SimTelephony, Integer> reflectPhoneCountProvider = tmInvoker != null ? new ReflectPhoneCountProvider(tmInvoker) : null;

        // chooseProviders also ignores apiLevel, and its SDK threshold is M rather than N.
        ImeiProvider imeiProvider = new ImeiProvider(chooseProviders(phoneCountProvider, reflectPhoneCountProvider), new NonNegativeIntegerValidator());

        // Arguments are positional and must follow RawSimCollector's constructor order;
        // cellInfoProvider, cellIdProvider, lacProvider and imeiProvider share the
        // FilteredSimSource<SimTelephony, Integer, Integer> base, so a swap among them may go
        // unnoticed.
        collector = new RawSimCollector<>(
                simStatusProvider,
                imsiProvider,
                simOperatorNameProvider,
                iccIdProvider,
                operatorProvider,
                msisdnProvider,
                cellInfoProvider,
                cellIdProvider,
                lacProvider,
                imeiProvider
        );
    }

    /**
     * Selects providers based on the given level and the SDK version.
     * @param apiLevel values above 1 allow the internal provider to be selected.
     * @param external External provider.
     * @param internal Internal provider.
     * @return List of providers.
     */
    @NonNull
    private <T> List<? extends IndicatorExtractor2<SimTelephony, T>> selectProviders(
            int apiLevel,
            @NonNull IndicatorExtractor2<SimTelephony, T> external,
            @Nullable IndicatorExtractor2<SimTelephony, T> internal) {
        // Starts from the plain extractor alone, which stays the result when apiLevel is 1 or
        // less, below LOLLIPOP, or from P upward; lists from Collections.singletonList are
        // immutable.
        List<? extends IndicatorExtractor2<SimTelephony, T>> providers = Collections.singletonList(external);
        if (apiLevel > 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    // Between LOLLIPOP and N the invoker-backed extractor replaces the plain one,
                    // unless it is null. Example: SDK 22, apiLevel MAX_VALUE, non-null internal
                    // gives [internal].
                    if (internal != null) {
                        providers = Collections.singletonList(internal);
                    }
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    // From N up to below P both are listed, plain first; e.g. SDK 26 gives
                    // [external, internal], or [external] when internal is null.
                    List<IndicatorExtractor2<SimTelephony, T>> fallback = new ArrayList<>();
                    fallback.add(external);
                    if (internal != null) {
                        fallback.add(internal);
                    }
                    providers = fallback;
                }
            }
        }

        return providers;
    }

    /**
     * Selection by SDK version.
     * @param external Extractor used by default.
     * @param internal Extractor backed by an invoker.
     * @param <T> Data type.
     * @return List of extractors.
     */
    @NonNull
    private <T> List<? extends IndicatorExtractor2<SimTelephony, T>> selectProvidersBySdk(
            @NonNull IndicatorExtractor2<SimTelephony, T> external,
            @NonNull IndicatorExtractor2<SimTelephony, T> internal) {
        // From N upward the result is [external, internal]; below N the plain extractor is dropped
        // and only the invoker-backed one is returned, as an immutable singleton.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<IndicatorExtractor2<SimTelephony, T>> providers = new ArrayList<>();
            providers.add(external);
            providers.add(internal);
            return providers;
        } else {
            return Collections.singletonList(internal);
        }
    }

    /**
     * Selects providers based on SDK version.
     * @param external Extractor used by default.
     * @param internal Extractor backed by an invoker.
     * @param <T> Data type.
     * @return List of extractors.
     */
    @NonNull
    private <T> List<? extends IndicatorExtractor2<SimTelephony, T>> chooseProviders(
            @NonNull IndicatorExtractor2<SimTelephony, T> external,
            @Nullable IndicatorExtractor2<SimTelephony, T> internal) {
        // From M upward: [external], plus internal when non-null. Below M: [internal] if non-null,
        // else [external]; e.g. SDK 21 with a null internal falls through to [external].
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<IndicatorExtractor2<SimTelephony, T>> providers = new ArrayList<>();
            providers.add(external);
            if (internal != null) {
                providers.add(internal);
            }
            return providers;
        } else if (internal != null) {
            return Collections.singletonList(internal);
        }

        return Collections.singletonList(external);
    }

    @NonNull
    public RawSimCollector<SimTelephony> getCollector() {
        // Returns the same instance on every call.
        return collector;
    }
}
