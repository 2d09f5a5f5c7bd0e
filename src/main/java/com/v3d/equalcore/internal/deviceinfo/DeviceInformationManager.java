/*
 * Answers DeviceApi by building a new EQDevice on every call from the telephony service's phone
 * count. Its start and stop have no work to do, so nothing is kept between calls.
 */
package com.v3d.equalcore.internal.deviceinfo;

import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.device.EQDevice;
import com.v3d.equalcore.internal.api.DeviceApi;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.criteria.StrictNeverMatchesCriteria;

/**
 * Tells what the device is: its number of SIM slots.
 */
public class DeviceInformationManager extends BaseManager<StrictNeverMatchesCriteria> implements DeviceApi {

    public DeviceInformationManager(@NonNull Context context, @NonNull StrictNeverMatchesCriteria config,
                                    @NonNull KpiProviderService provider) {
        super(context, config);
    }

    @NonNull
    @Override
    public EQDevice getDeviceInformation() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // When the system gives no telephony service, the count falls back to 1, so an EQDevice is
        // still returned; on a dual-SIM phone getPhoneCount gives 2.
        return new EQDevice(telephonyManager != null ? telephonyManager.getPhoneCount() : 1);
    }

    @Override
    public String getName() {
        // A fixed name for this manager that doesn't depend on the class name.
        return "device_information_manager";
    }

    @Override
    protected void start() {
    }

    @Override
    protected void stop(EQKpiEvents events) {
    }
}
