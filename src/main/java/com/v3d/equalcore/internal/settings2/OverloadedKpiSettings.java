/*
 * Manages KPI value overrides: a value returned by a caller-supplied callback replaces a KPI, is
 * kept in an in-memory map and optionally persisted, and each change is announced by sending a
 * customer-information-update boot KPI to the registry. Keys are the KPI name, with the slot id
 * appended when one is given. Lookups check the persisted store first and fall back to the
 * in-memory map. Separate pass-through methods read and write slot and integer values directly in
 * the persisted store, and the manager also exposes the feature's enabled flag and an in-memory
 * Lambert2 switch.
 */
package com.v3d.equalcore.internal.settings2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.EQKpiOverloadInterface;
import com.v3d.equalcore.internal.api.FeatureApi;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.enums.EQBootFlag;
import com.v3d.equalcore.internal.kpi.base.EQBootKpi;
import com.v3d.equalcore.internal.kpisend.KpiSender;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.impl.device.DeviceInfo;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.scenario.criteria.BooleanCriteria;
import com.v3d.equalcore.internal.utils.BootKpiHelper;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;
import com.v3d.equalcore.internal.utils.context.AppContextHelper;

import java.util.HashMap;
import java.util.List;

public class OverloadedKpiSettings extends BaseManager<BooleanCriteria> implements FeatureApi
{
    /**
     * Held only in memory; starts false and is not persisted.
     */
    private boolean lambert2Enabled = false;

    /**
     * Object used to save option value
     */
    @NonNull
    private final AppContextHelper persistentStore;

    /**
     * Object used to send event result
     */
    @NonNull
    private final KpiSender eventSender = new KpiSender();

    /**
     * Object which contains overload value
     */
    @NonNull private final HashMap<String, String> overloadedValues = new HashMap<>();

    @NonNull
    private final BootKpiHelper kpiFactory = new BootKpiHelper();
    @NonNull
    private final PermissionChecker deviceInfoProvider;
    @NonNull
    private final KpiAnonymousFilter anonymousFilter;
    @NonNull
    private final ManagerRegistry kpiSink;


    public OverloadedKpiSettings(@NonNull Context context, @NonNull BooleanCriteria config,
                                 @NonNull PermissionChecker deviceInfoProvider,
                                 @NonNull KpiAnonymousFilter anonymousFilter,
                                 @NonNull ManagerRegistry kpiSink) {
        super(context, config);
        persistentStore = new AppContextHelper(context);
        this.deviceInfoProvider = deviceInfoProvider;
        this.anonymousFilter = anonymousFilter;
        this.kpiSink = kpiSink;
    }

    /**
     * Sends a boot kpi when the overloaded value of a kpi changed
     * @param oldValue old value
     * @param newValue new value
     * @param kpiCode kpi name
     */
    void sendOverloadUpdate(@Nullable String oldValue, @Nullable String newValue, @NonNull String kpiCode) {
        // True whenever the two values differ, including when exactly one is null; e.g. null to
        // "X" sends, while "X" to "X" and null to null do not.
        if ((oldValue != null && !oldValue.equals(newValue)) || (newValue != null && !newValue.equals(oldValue))) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("isResult", false);

            //Merge the results
            EQBootKpi firstResults = kpiFactory.buildBootKpi(EQBootFlag.UPDATE_CUSTOMER_INFORMATION, kpiSink.getProviderManager());
            EQBootKpi results = kpiFactory.sanitizeMsisdn(firstResults, kpiCode);

            eventSender.send(results, bundle, kpiSink);
        }
    }

    @Override
    public boolean deactivateKpi(@NonNull String kpiName, @Nullable Integer slotId) {

        //Build kpi code providing
        String kpiCode = (slotId == null) ? kpiName : kpiName + slotId;

        // The key appends the slot id without a separator, e.g. SIM006 with slot 1 becomes
        // SIM0061.
        EQLog.v("SDK-SETTINGS", "removeOverloadedKpi(" + kpiCode + ")");

        //Memorize old value
        String oldValue = overloadedValues.get(kpiCode);
        // The old value comes only from the in-memory map, so removing a value that was only
        // persisted sends no update.
        overloadedValues.remove(kpiCode);
        persistentStore.removeValue(kpiCode);

        sendOverloadUpdate(oldValue, null, kpiCode);

        // Reports success even when nothing was stored under the key.
        return true;
    }

    @Override
    public boolean setKpiValue(@NonNull String kpiName, int epsilon) {
        // Writes straight to the persisted store and returns its result; the in-memory map and the
        // update KPI are not involved.
        return persistentStore.putIntValue(kpiName, epsilon);
    }

    @Override
    @Nullable
    public String getKpiValue(@NonNull String kpiName, int idx) {
        return persistentStore.getSlotValue(kpiName, idx);
    }

    public boolean startInternal() {
        // Mirrors the feature configuration's enabled flag; start and stop below do nothing.
        return getConfig().isEnabled();
    }

    @Override
    protected void start() {}

    @Override
    protected void stop(EQKpiEvents events) {}


    @Override
    public boolean isHttpEncryptionEnabled() {
        // Uses the same enabled flag as startInternal.
        return getConfig().isEnabled();
    }

    @Override
    public boolean isLambert2Enabled() {
        return lambert2Enabled;
    }

    public boolean isOverloadedKpi(@NonNull String kpiName) {
        // Only checks for a stored value under the bare name; nothing is activated or changed.
        return activateKpi(kpiName, null);
    }

    @Override
    public void setLambert2Enabled(boolean lambert2Enabled) {
        this.lambert2Enabled = lambert2Enabled;
    }

    @Override
    public String getName() {
        return "AGENT-SETTINGS";
    }

    /**
     * Same as getOverloadedKpiValue with no slot.
     */
    @Nullable
    public String getKpiValue(@NonNull String kpiName) {
        return getOverloadedKpiValue(kpiName, null);
    }

    @Nullable
    public String getOverloadedKpiValue(@NonNull String kpiName, @Nullable Integer slotId) {

        //Build slot id
        String kpiCode = (slotId == null) ? kpiName : kpiName + slotId;

        EQLog.v("SDK-SETTINGS", "getOverloadedKpiValue(" + kpiCode + ")");

        // A persisted value wins; e.g. with "A" persisted and "B" in memory, "A" is returned.
        String value = persistentStore.getValue(kpiCode);
        if (value != null) {
            return value;
        }
        return overloadedValues.get(kpiCode);
    }

    @Override
    public boolean activateKpi(@NonNull String kpiName, @Nullable Integer slotId) {
        //Build slot id
        String kpiCode = (slotId == null) ? kpiName : kpiName + slotId;

        // Presence test only: true if either store holds a value for the key.
        return (persistentStore.getValue(kpiCode) != null || overloadedValues.get(kpiCode) != null);
    }

    @Override
    public boolean enableKpiOverload(@NonNull String kpiName, @NonNull EQKpiOverloadInterface overloadedInterface, boolean persist, @Nullable Integer slotId) {
        String currentValue = null;

        // An empty name skips the lookup, so the callback receives a null current value.
        if (!kpiName.isEmpty()) {
            // Names are matched by substring here, so a name such as SIM0061 also takes the
            // subscriber-id branch.
            if (kpiName.contains("INF305")) {
                currentValue = new DeviceInfo(getContext(), deviceInfoProvider).getDeviceId();
            }
            else if (kpiName.contains("SIM006")) {
                 SimInformationWrapper simInfo = new SimInformationWrapper(getContext(), anonymousFilter);
                 List<SimIdentifier> identifierList = simInfo.getSimIdentifiers();

                // With a slot id, the subscriber id of the SIM in that slot is used, and if no SIM
                // reports that slot the current value stays null; with no slot id or no SIMs
                // listed, the subscriber id is requested with a null identifier.
                if (!identifierList.isEmpty() && slotId != null) {
                    for (SimIdentifier identifier : identifierList) {

                        if (identifier.getSlotIndex() == slotId) {
                            currentValue = simInfo.getSubscriberId(identifier);
                            break;
                        }
                    }
                }
                else {
                    currentValue = simInfo.getSubscriberId(null);
                }
            }
        }
        EQLog.i("SDK-SETTINGS", "overloadKpi : current value:" + currentValue);

        // The callback decides the override; for the exact name SIM006 the result must be
        // non-empty and look like a phone number, or the call returns false before anything is
        // stored or announced.
        String value = overloadedInterface.overloadKpi(kpiName, currentValue);

        // Manage phone number
        if (kpiName.equals("SIM006") && (TextUtils.isEmpty(value) || !Patterns.PHONE.matcher(value).matches())) {
            return false;
        }

        EQLog.i("SDK-SETTINGS", "overload value:" + value);

        //Memorize old overloadedValues
        String oldValue = overloadedValues.get(kpiName);

        // Stored under the bare name without the slot id; with persist false the value lives only
        // in memory.
        overloadedValues.put(kpiName, value);

        if (persist) {
            persistentStore.putValue(kpiName, value);
        }
        sendOverloadUpdate(oldValue, value, kpiName);

       return true;
    }

    @Override
    public boolean setKpiSetting(@NonNull String kpiName, int slotId, @NonNull String value) {
        // Pass-through to the persisted slot storage; neither the in-memory map nor the update KPI
        // is touched.
        return persistentStore.putSlotValue(kpiName, slotId, value);
    }
}
