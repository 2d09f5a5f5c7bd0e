/*
 * Fills the custom part of a KPI with up to three string, three integer and three double values
 * read from an AppContextHelper store. enrichKpi accepts only an EQCustomKpiPart. For each index 0
 * to 2 it asks the store whether a value of each type exists, parses integers and doubles from the
 * stored string, and hands each value to a setter that maps index 0, 1 or 2 onto the first, second
 * or third slot. The support and release checks always answer false, and the enable and disable
 * hooks do nothing.
 */
package com.v3d.equalcore.internal.provider.custom;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.RoamingAllowedCriteria;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.part.EQCustomKpiPart;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.utils.context.AppContextHelper;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.ArrayList;

/**
 * KPI provider that fills the custom KPI part with the stored custom values
 */
public class CustomKpiProvider extends KpiProvider<RoamingAllowedCriteria> {

    //Store from which the custom values are read
    @NonNull
    private final AppContextHelper customValues;

    public CustomKpiProvider(@NonNull Context context,
                             @NonNull RoamingAllowedCriteria roamingAllowedCriteria,
                             @NonNull KernelManager kernelManager,
                             @NonNull PermissionChecker permissionChecker,
                             @NonNull KpiProviderService.SnapshotCallback snapshotCallback,
                             @NonNull AppContextHelper customValues,
                             @NonNull KpiProviderService kpiProviderService,
                             @NonNull LocationClient locationClient,
                             @NonNull Looper looper) {
        super(context, roamingAllowedCriteria, kernelManager, permissionChecker, kpiProviderService,
                locationClient, looper, snapshotCallback, 2);
        this.customValues = customValues;
    }

    @Override
    public EQKpiInterface enrichKpi(EQKpiInterface baseKpi) {
        // Any other KPI type is rejected with UnsupportedOperationException, so callers must only
        // pass parts of the declared dependency class.
        if (baseKpi instanceof EQCustomKpiPart) {
            return fillCustomValues((EQCustomKpiPart) baseKpi);
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isSupported(EQKpiInterface baseKpi) {
        return false;
    }

    @Override
    public boolean isReleasable(EQKpiInterface baseKpi) {
        return false;
    }

    @Nullable
    @Override
    public ArrayList<Class<? extends EQKpiInterface>> getDependencies() {
        // EQCustomKpiPart is the only dependency declared, and it is the only type enrichKpi
        // accepts.
        ArrayList<Class<? extends EQKpiInterface>> list = new ArrayList<>(1);
        list.add(EQCustomKpiPart.class);
        return list;
    }

    private EQCustomKpiPart fillCustomValues(@NonNull EQCustomKpiPart baseKpi) {

        // Indices 0 to 2 cover the three slots of each type. A type with no stored value at an
        // index leaves that slot as the part already had it.
        for (int i = 0; i < 3; i++) {
            if (customValues.hasCustomValue("STRING", i)) {
                setCustomString(baseKpi, i, customValues.getCustomValue("STRING", i));
            }
            if (customValues.hasCustomValue("INTEGER", i)) {
                // The stored value is a string, so a value that is not a valid number makes
                // Integer.valueOf or Double.valueOf throw NumberFormatException, which is not
                // caught here.
                setCustomInteger(baseKpi, i, Integer.valueOf(customValues.getCustomValue("INTEGER", i)));
            }
            if (customValues.hasCustomValue("DOUBLE", i)) {
                setCustomDouble(baseKpi, i, Double.valueOf(customValues.getCustomValue("DOUBLE", i)));
            }
        }
        
        // The part is filled in place and the same instance is returned, after its full content is
        // logged.
        EQLog.d("V3D-EQ-CUSTOM", baseKpi.toString());
        return baseKpi;
    }

    /**
     * Returns true only when the value is non-null and number is 0, 1 or 2. For example, number 3
     * or a null value returns false and leaves baseKpi untouched. fillCustomValues ignores this
     * result.
     */
    boolean setCustomDouble(@NonNull EQCustomKpiPart baseKpi, int number, @Nullable Double value) {
        if (value != null) {
            if (number == 0) {
                baseKpi.setCustomDouble1(value);
                return true;
            } else if (number == 1) {
                baseKpi.setCustomDouble2(value);
                return true;
            } else if (number == 2) {
                baseKpi.setCustomDouble3(value);
                return true;
            }
        }
        return false;
    }

    /**
     * Same index-to-slot rule as setCustomDouble, for the three integer slots.
     */
    boolean setCustomInteger(@NonNull EQCustomKpiPart baseKpi, int number, @Nullable Integer value) {
        if (value != null) {
            if (number == 0) {
                baseKpi.setCustomInteger1(value);
                return true;
            } else if (number == 1) {
                baseKpi.setCustomInteger2(value);
                return true;
            } else if (number == 2) {
                baseKpi.setCustomInteger3(value);
                return true;
            }
        }
        return false;
    }

    /**
     * Same index-to-slot rule as setCustomDouble, for the three string slots.
     */
    boolean setCustomString(@NonNull EQCustomKpiPart baseKpi, int number, @Nullable String value) {
        if (value != null) {
            if (number == 0) {
                baseKpi.setCustomString1(value);
                return true;
            } else if (number == 1) {
                baseKpi.setCustomString2(value);
                return true;
            } else if (number == 2) {
                baseKpi.setCustomString3(value);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onEnable() {
        
    }

    @Override
    public void onDisable() {
        
    }
}
