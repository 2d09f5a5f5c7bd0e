/*
 * Implements TelephonyProxy per SIM, aiming each query at the SIM in the SimIdentifier where the
 * platform allows. On newer API levels it uses a TelephonyManager bound to the subscription
 * through createForSubscriptionId. On older ones it falls back to reflective calls through
 * ObjectMethodInvoker, trying several method signatures in turn and often ending with the
 * parameterless variant. Before API 24, SubscriptionIdProvider maps the slot to a subscription for
 * listener registration, and a shared cached thread pool runs cell-info callbacks. Results come
 * back as OptionalValue, empty when no route produced a value.
 */
package com.v3d.equalcore.internal.utils.telephony.proxy.impl;

import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.utils.OptionalValue;
import com.v3d.equalcore.internal.utils.reflect.ObjectMethodInvoker;
import com.v3d.equalcore.internal.utils.telephony.proxy.SubscriptionIdProvider;
import com.v3d.equalcore.internal.utils.telephony.proxy.TelephonyProxy;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Proxy for devices that supports multiple sim or multi sim
 *
 */
public class ModernTelephonyProxy implements TelephonyProxy {

    /**
     * This pool is static and shared by every instance. A cached pool creates threads on demand
     * and reuses idle ones, so concurrent requestCellInfo callbacks do not queue behind each
     * other.
     */
    private static final Executor callbackExecutor = Executors.newCachedThreadPool();

    @NonNull private final TelephonyManager telephonyManager;

    @NonNull private final ObjectMethodInvoker<TelephonyManager> reflectiveInvoker;

    @NonNull private final SubscriptionIdProvider subscriptionIdProvider;

    public ModernTelephonyProxy(@NonNull TelephonyManager telephonyManager) {
        this.telephonyManager = telephonyManager;
        this.reflectiveInvoker = new ObjectMethodInvoker<>(telephonyManager);
        this.subscriptionIdProvider = new SubscriptionIdProvider();
    }

    @NonNull
    @Override
    public OptionalValue<Boolean> listen(@NonNull SimIdentifier identifier, @NonNull PhoneStateListener phoneStateListener, int eventMask) {
        try {
            // From API 24 the listener is attached through a manager bound to the subscription id.
            // Below that, the subscription id is resolved from the slot index and written into the
            // listener itself before it is registered on the default manager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Call listen
                telephonyManager.createForSubscriptionId(identifier.getSubscriptionId()).listen(phoneStateListener, eventMask);
            } else {

                OptionalValue<Integer> optionalSubId = subscriptionIdProvider.getSubId(identifier.getSlotIndex());
                if (!optionalSubId.isPresent() || optionalSubId.getValue() == null) {
                    // Without a subscription id the listener is not registered and the result is
                    // empty, which differs from the FALSE returned on a SecurityException.
                    return new OptionalValue<>();
                }

                // Set subId on phoneStateListener object
                OptionalValue<PhoneStateListener> optionalPhoneStateListener = setSubscriptionId(phoneStateListener, optionalSubId.getValue());
                // If the field cannot be written, registration is skipped and the result is empty.
                if (!optionalPhoneStateListener.isPresent()) {
                    return new OptionalValue<>();
                }

                // Call listen
                telephonyManager.listen(optionalPhoneStateListener.getValue(), eventMask);

            }
            return new OptionalValue<>(Boolean.TRUE);
        } catch (SecurityException e) {
            EQLog.e("TEL-MANAGER-PROXY", e.getMessage());
            return new OptionalValue<>(Boolean.FALSE);
        }
    }

    @SuppressLint("MissingPermission")
    @NonNull
    @Override
    public OptionalValue<ServiceState> getServiceState(@NonNull SimIdentifier identifier) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Use a telephony manager bound to the subscription
            TelephonyManager telManager = telephonyManager.createForSubscriptionId(identifier.getSubscriptionId());
            return new OptionalValue<>(telManager.getServiceState());
        }
        // Before API 26, the hidden getServiceStateForSubscriber(int) is tried; its result is
        // accepted only if it really is a ServiceState, otherwise the optional is empty.
        OptionalValue<Object> state = reflectiveInvoker.callMethodWithArgs("getServiceStateForSubscriber", intParamTypes, identifier.getSubscriptionId());

        if(state.isPresent() && state.getValue() instanceof ServiceState){
                return new OptionalValue<>((ServiceState)state.getValue());
        }

        return new OptionalValue<>();
    }

    @NonNull
    @Override
    public OptionalValue<Integer> getDataState(@NonNull SimIdentifier identifier) {
        // Try for subscription id int
        OptionalValue<Integer> dataState = reflectiveInvoker.callMethodWithKey("getDataState", "getDataStateInt", intParamTypes, identifier.getSubscriptionId());
        // The subscription-specific form wins whenever it produced a value; otherwise the
        // parameterless getDataState of the default manager is used.
        if (dataState.isPresent()) {
            return dataState;
        }
        // Try without subscription id
        return reflectiveInvoker.callMethod("getDataState");
    }

    @SuppressLint("MissingPermission")
    @NonNull
    @Override
    public OptionalValue<List<CellInfo>> getAllCellInfo(@NonNull SimIdentifier identifier) {
        // From API 24 a subscription-bound manager answers directly; before that, a variant taking
        // a long subscription id is tried first, then the parameterless call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Use a telephony manager bound to the subscription
            TelephonyManager telManager = telephonyManager.createForSubscriptionId(identifier.getSubscriptionId());
            return new OptionalValue<>(telManager.getAllCellInfo());
        }

        // Try for subscription id long
        OptionalValue<List<CellInfo>> allCellInfoForSub = reflectiveInvoker.callMethodWithKey("getAllCellInfo", "getAllCellInfoLong", longParamTypes,(long) identifier.getSubscriptionId());
        if (allCellInfoForSub.isPresent()) {
            return new OptionalValue<>(allCellInfoForSub.getValue());
        }

        // Try without subscription id
        OptionalValue<List<CellInfo>> allCellInfo = reflectiveInvoker.callMethod("getAllCellInfo");
        if (allCellInfo.isPresent()) {
            return new OptionalValue<>(allCellInfo.getValue());
        } else {
            return new OptionalValue<>();
        }
    }

    @SuppressLint("MissingPermission")
    @NonNull
    @Override
    public OptionalValue<CellLocation> getCellLocation(@NonNull SimIdentifier identifier) {
        // Before API 24 no subscription-specific variant is attempted; only the parameterless
        // getCellLocation of the default manager is tried.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Use a telephony manager bound to the subscription
            TelephonyManager telManager = telephonyManager.createForSubscriptionId(identifier.getSubscriptionId());
            return new OptionalValue<>(telManager.getCellLocation());
        }

        // Try without subscription id
        OptionalValue<CellLocation> cellLocation = reflectiveInvoker.callMethod("getCellLocation");
        if (cellLocation.isPresent()) {
            return new OptionalValue<>(cellLocation.getValue());
        }
        return new OptionalValue<>();
    }

    @NonNull
    @Override
    public OptionalValue<Integer> getNetworkType(@NonNull SimIdentifier identifier) {
        // Try long subscription id
        OptionalValue<Integer> networkType = reflectiveInvoker.callMethodWithKey("getNetworkType", "getNetworkTypeLong", longParamTypes, (long) identifier.getSubscriptionId());
        // The long-parameter form is tried first, then the int form, then none; the first present
        // result is returned and the rest are not tried.
        if (networkType.isPresent()) {
            return networkType;
        }

        // Try int subscription id
        OptionalValue<Integer> networkType1 = reflectiveInvoker.callMethodWithKey("getNetworkType", "getNetworkTypeInt", intParamTypes, identifier.getSubscriptionId());
        if (networkType1.isPresent()) {
            return networkType1;
        }

        // Try without subscription id
        return reflectiveInvoker.callMethod("getNetworkType");
    }

    @NonNull
    @Override
    public OptionalValue<Boolean> isNetworkRoaming(@NonNull SimIdentifier identifier) {
        // Try to get from subscription id
        OptionalValue<Boolean> roaming = reflectiveInvoker.callMethodWithArgs("isNetworkRoaming", intParamTypes, identifier.getSubscriptionId());
        // There is no fallback here: if the subscription variant yields nothing, the result is
        // empty rather than the default SIM's roaming state.
        if (roaming.isPresent()) {
            return new OptionalValue<>(roaming.getValue());
        }

        return new OptionalValue<Boolean>();
    }

    @SuppressLint("MissingPermission") // Ignore missing permission on requestCellInfoUpdate()
    @NonNull
    @Override
    public OptionalValue<List<CellInfo>> requestCellInfo(@NonNull SimIdentifier identifier) {
        // From API 29 a fresh cell-info update is requested, and the calling thread blocks for up
        // to 100 ms on the latch while it waits for the callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            try {
                CountDownLatch countDownLatch = new CountDownLatch(1);
                TelephonyManager telManager = telephonyManager.createForSubscriptionId(identifier.getSubscriptionId());
                // The list is filled on a pool thread and read here after the wait; when the wait
                // succeeds, the countDown/await pairing makes the callback's additions visible to
                // this thread.
                List<CellInfo> list = new ArrayList<>();
                TelephonyManager.CellInfoCallback callback = new TelephonyManager.CellInfoCallback() {
                    @Override
                    public void onCellInfo(List<CellInfo> cellInfos) {
                        if (cellInfos != null ) {
                            list.addAll(cellInfos);
                        } else {
                            // A null callback argument falls back to the manager's current
                            // getAllCellInfo list.
                            list.addAll(telManager.getAllCellInfo());
                        }
                        countDownLatch.countDown();
                    }
                };

                telManager.requestCellInfoUpdate(callbackExecutor, callback);
                boolean success =  countDownLatch.await(100, TimeUnit.MILLISECONDS);
                // A timeout and an empty list both fall through to getAllCellInfo, so an update
                // that brings nothing still returns that method's value.
                if (success && !list.isEmpty()) {
                    return new OptionalValue<>(list);
                }
            } catch (AbstractMethodError | InterruptedException e) {
                // AbstractMethodError is caught alongside interruption, so a missing callback
                // implementation falls back to getAllCellInfo instead of propagating.
                EQLog.d("TEL-MANAGER-PROXY", "Did receive exception during 'requestCellInfo':" + e.getMessage());
            }
        }
        return getAllCellInfo(identifier);
    }

    /**
     * Writes the hidden mSubId field of PhoneStateListener by reflection; a missing or
     * inaccessible field yields an empty optional instead of an exception.
     */
    @NonNull
    private OptionalValue<PhoneStateListener> setSubscriptionId(PhoneStateListener phoneStateListener, int subId) {
        try {
            Field mSubIdField = PhoneStateListener.class.getDeclaredField("mSubId");
            mSubIdField.setAccessible(true);
            mSubIdField.set(phoneStateListener, subId);
            return new OptionalValue<>(phoneStateListener);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return new OptionalValue<>();
        }
    }

    @NonNull
    @Override
    public OptionalValue<String> getNetworkOperator(@NonNull SimIdentifier identifier){
        // From API 24 a subscription-bound manager answers; otherwise several reflective variants
        // are tried in turn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Use a telephony manager bound to the subscription
            TelephonyManager tm = telephonyManager.createForSubscriptionId(identifier.getSubscriptionId());
            return new OptionalValue<>(tm.getNetworkOperator());
        }else{
                // Try int subscription id 
                OptionalValue<String> operator = reflectiveInvoker.callMethodWithKey("getNetworkOperator", "getNetworkOperatorInt",intParamTypes, identifier.getSubscriptionId());
                // The int-keyed result is returned only when it is present and non-null; the later
                // variants accept any present value, including null.
                if(operator.isPresent() && operator.getValue() != null){
                    return operator;
                }

                // Try long subscription id 
                operator =  reflectiveInvoker.callMethodWithKey("getNetworkOperator", "getNetworkOperatorLong",intParamTypes, (long)identifier.getSubscriptionId());
                // Try for phone 
                OptionalValue<String> phoneOperator = reflectiveInvoker.callMethodWithArgs("getNetworkOperatorForPhone", intParamTypes, identifier.getSlotIndex());
                // Try for Sub
                OptionalValue<String> subOperator = reflectiveInvoker.callMethodWithArgs("getNetworkOperatorForSubscription", intParamTypes, identifier.getSubscriptionId());

                // All three remaining variants are invoked before any is checked. Priority goes to
                // the long-keyed call, then the per-slot ForPhone call, then ForSubscription, and
                // last to a retry with long parameter types.
                if(operator.isPresent()){
                    return operator;
                }else if(phoneOperator.isPresent()) {
                    return phoneOperator;
                }else if (subOperator.isPresent()) {
                    return subOperator;
                }else{ 
                    // Try again with long parameter types
                    return reflectiveInvoker.callMethodWithKey("getNetworkOperator", "getNetworkOperatorLong",longParamTypes, (long)identifier.getSubscriptionId());
                }
        }
    }


}
