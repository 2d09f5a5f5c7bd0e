/*
 * Passes InformationProviderEventDetector pairs of radio information lists and records what it
 * reports to its listener. An unchanged network type yields only RADIO_UPDATED. A change from LTE
 * to UMTS yields RADIO_BEARER_CHANGED, carrying the new type, and then RADIO_UPDATED.
 */
package com.v3d.equalcore.internal.provider;

import static org.junit.Assert.assertEquals;

import com.v3d.android.library.radio.radio.model.DataStatus;
import com.v3d.android.library.radio.radio.model.NetworkStatus;
import com.v3d.android.library.radio.radio.model.NetworkType;
import com.v3d.android.library.radio.radio.model.RadioInformation;
import com.v3d.android.library.radio.sim.SimInformation;
import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;
import com.v3d.equalcore.internal.provider.events.EQRadioBearerChanged;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InformationProviderEventDetectorTest {

    private static List<RadioInformation> radio(NetworkType type) {
        // Every field except the network type is the same on each call, so the type is the only
        // difference the detector can see between two lists.
        return Collections.singletonList(new RadioInformation(type, new SimInformation(1, 0, "208", "01"), null,
                NetworkStatus.HOME_NETWORK, DataStatus.CONNECTED, null, 0L));
    }

    @Test
    public void bearerChangeIsDetectedOnlyWhenTheNetworkTypeChanges() {
        List<EQKpiEvents> events = new ArrayList<>();
        List<Object> sources = new ArrayList<>();
        // The listener also gets the SIM, which is not checked; events and sources are appended
        // together, so their positions match.
        InformationProviderEventDetector detector = new InformationProviderEventDetector((event, source, sim) -> {
            events.add(event);
            sources.add(source);
        });

        // The first list is the earlier state and the second the new one, as the UMTS case shows
        // by reporting the second list's type.
        detector.onRadioInformationsChanged(radio(NetworkType.NETWORK_TYPE_LTE), radio(NetworkType.NETWORK_TYPE_LTE));
        assertEquals(Collections.singletonList(EQKpiEvents.RADIO_UPDATED), events);

        events.clear();
        // Both lists are cleared so the next assertions see only what the second call reported.
        sources.clear();
        detector.onRadioInformationsChanged(radio(NetworkType.NETWORK_TYPE_LTE), radio(NetworkType.NETWORK_TYPE_UMTS));
        assertEquals(List.of(EQKpiEvents.RADIO_BEARER_CHANGED, EQKpiEvents.RADIO_UPDATED), events);
        // The bearer event's source is an EQRadioBearerChanged whose type is already mapped from
        // NETWORK_TYPE_UMTS to EQNetworkType.UMTS.
        assertEquals(EQNetworkType.UMTS, ((EQRadioBearerChanged) sources.get(0)).getNetworkType());
    }
}
