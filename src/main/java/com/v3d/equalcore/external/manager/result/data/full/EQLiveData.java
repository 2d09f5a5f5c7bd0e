/*
 * A parcelable snapshot of the device's current state: battery, gateway, location, network
 * information and technology, radio, WiFi and access points, and SIM. Each getter matches one
 * EQLiveDataEnum constant, and SIM covers both getSim and getSims. The values are interfaces from
 * the common package, so they can travel inside this parcel as well as inside a result.
 */
package com.v3d.equalcore.external.manager.result.data.full;

import android.os.Parcelable;
import com.v3d.equalcore.external.manager.result.data.common.EQBattery;
import com.v3d.equalcore.external.manager.result.data.common.EQGateway;
import com.v3d.equalcore.external.manager.result.data.common.EQLocation;
import com.v3d.equalcore.external.manager.result.data.common.EQNetworkInformation;
import com.v3d.equalcore.external.manager.result.data.common.EQRadio;
import com.v3d.equalcore.external.manager.result.data.common.EQSim;
import com.v3d.equalcore.external.manager.result.data.common.EQWiFi;
import com.v3d.equalcore.external.manager.result.data.common.EQWifiAccessPoints;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import java.util.List;

public interface EQLiveData extends Parcelable {
    EQBattery getBattery();

    EQGateway getGateway();

    EQLocation getLocation();

    EQNetworkInformation getNetworkInformation();

    EQNetworkGeneration getNetworkTechnology();

    EQRadio getRadio();

    EQSim getSim();

    /**
     * The list form of the SIM data, beside the single entry from getSim.
     */
    List<EQSim> getSims();

    EQWiFi getWiFi();

    EQWifiAccessPoints getWifiAccessPoints();
}
