/*
 * Builds a full telephony scene in Robolectric: a SIM, the operator, service state, a legacy cell
 * location, and one list of LTE, NR and GSM cells. It then reads it back through
 * RadioInformationProvider together with SimInformationProvider. Updates arrive asynchronously
 * through a callback into a queue. The test waits until the list holds two entries with cell data,
 * then checks the 4G and 5G entries field by field.
 */
package com.v3d.android.library.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.radio.radio.RadioInformationProvider;
import com.v3d.android.library.radio.radio.RadioInformationProviderCallback;
import com.v3d.android.library.radio.radio.model.CellInformation;
import com.v3d.android.library.radio.radio.model.Generation;
import com.v3d.android.library.radio.radio.model.NetworkStatus;
import com.v3d.android.library.radio.radio.model.RadioInformation;
import com.v3d.android.library.radio.sim.SimInformationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.CellSignalStrengthNrBuilder;
import org.robolectric.shadows.ServiceStateBuilder;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Radio and SIM information read from the platform's telephony through RadioInformationProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioInformationProviderTest {

    @Test
    public void readsRegisteredCellsAndSimFromTelephony() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        ShadowTelephonyManager stm = shadowOf(tm);
        // Lookups for subscription 1 return the same shadowed manager, which matches the
        // subscription with id 1 registered further down.
        stm.setTelephonyManagerForSubscriptionId(1, tm);
        stm.setReadPhoneStatePermission(true);
        stm.setSimState(TelephonyManager.SIM_STATE_READY);
        // SIM and network operators are both 20801, and the 4G entry is later reported as
        // HOME_NETWORK.
        stm.setSimOperator("20801");
        stm.setNetworkOperator("20801");
        stm.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        stm.setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        ServiceState serviceState = ServiceStateBuilder.newBuilder()
                .setVoiceRegState(ServiceState.STATE_IN_SERVICE).setDataRegState(ServiceState.STATE_IN_SERVICE)
                .setOperatorName("Home Operator", "Home", "20801").build();
        stm.setServiceState(serviceState);
        GsmCellLocation cellLocation = new GsmCellLocation();
        // The legacy location uses the same area code 1234 and cell id as the LTE cell, so both
        // sources agree.
        cellLocation.setLacAndCid(1234, 0x1A2B3C4);
        stm.setCellLocation(cellLocation);

        long now = SystemClock.elapsedRealtimeNanos();
        // The NR cell is marked not registered, yet the final assertion still expects a 5G entry.
        List<CellInfo> cells = Arrays.asList(
                CellInfoLteBuilder.newBuilder().setRegistered(true).setTimeStampNanos(now)
                        .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("208").setMnc("01")
                                .setCi(0x1A2B3C4).setTac(1234).setPci(101).setEarfcn(1300).build())
                        .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95)
                                .setRsrq(-11).setRssnr(50).setCqi(9).setRssi(-70).setTimingAdvance(10).build())
                        .build(),
                CellInfoNrBuilder.newBuilder().setRegistered(false).setTimeStampNanos(now)
                        .setCellIdentity(CellIdentityNrBuilder.newBuilder().setMcc("208").setMnc("01")
                                .setNci(0x123456789L).setTac(70000).setPci(500).setNrarfcn(636666).build())
                        .setCellSignalStrength(CellSignalStrengthNrBuilder.newBuilder().setSsRsrp(-90)
                                .setSsRsrq(-10).setSsSinr(20).build())
                        .build(),
                // A neighbour cell that is not registered is left out
                CellInfoGsmBuilder.newBuilder().setRegistered(false).setTimeStampNanos(now)
                        .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("208").setMnc("01")
                                .setCid(555).setLac(12).build())
                        .build());
        // Cells are set for both the direct cell query and the cell-info update callback, so
        // either read path sees the same list.
        stm.setAllCellInfo(cells);
        stm.setCallbackCellInfos(cells);

        SubscriptionManager subscriptionManager = (SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        shadowOf(subscriptionManager).setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder()
                .setId(1).setSimSlotIndex(0).setMcc("208").setMnc("01").buildSubscriptionInfo());

        // Anonymisation is off, so the SIM's MCC and MNC come through unmasked.
        SimInformationProvider simProvider = new SimInformationProvider(app, new KpiAnonymousFilter(false, Collections.emptyList()));
        RadioInformationProvider radioProvider = new RadioInformationProvider(app, simProvider);
        BlockingQueue<List<RadioInformation>> updates = new LinkedBlockingQueue<>();
        RadioInformationProviderCallback callback = (previous, current) -> updates.add(current);
        radioProvider.addCallback(callback);

        // Early updates may hold fewer entries or lack cell data. The loop keeps the latest list
        // and stops once there are two entries and the first has cell information, or after 15
        // seconds.
        List<RadioInformation> current = null;
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            List<RadioInformation> next = updates.poll(500, TimeUnit.MILLISECONDS);
            if (next != null) current = next;
            if (current != null && current.size() >= 2 && current.get(0).getCellInformation() != null) break;
        }
        // The callback is removed before any assertion, so later updates cannot reach the queue
        // during the checks.
        radioProvider.removeCallback(callback);
        assertNotNull(current);

        List<Generation> generations = new ArrayList<>();
        for (RadioInformation radioInformation : current) {
            assertEquals("208", radioInformation.getSimInformation().getMcc());
            assertEquals("01", radioInformation.getSimInformation().getMnc());
            CellInformation cell = radioInformation.getCellInformation();
            generations.add(cell.getGeneration());
            if (cell.getGeneration() == Generation.GENERATION_4G) {
                assertEquals(NetworkStatus.HOME_NETWORK, radioInformation.getNetworkStatus());
                assertEquals("208", cell.getMcc());
                assertEquals(Integer.valueOf(0x1A2B3C4), cell.getCid());
                // The LTE cell identity 0x1A2B3C4 splits into the eNodeB id 0x1A2B3, the identity
                // shifted right by 8 bits, and the cell id 0xC4, its low 8 bits.
                assertEquals(Integer.valueOf(0x1A2B3), cell.getENodeB());
                assertEquals(Integer.valueOf(0xC4), cell.getCid4G());
                assertEquals(Integer.valueOf(1234), cell.getTac());
                assertEquals(Integer.valueOf(-95), cell.getServedSignal());
                assertEquals(Integer.valueOf(-11), cell.getServedQuality());
                // 780 is the timing advance 10 times 78, the distance in metres one LTE
                // timing-advance step stands for.
                assertEquals(Integer.valueOf(780), cell.getDistanceFromCell());
                // EARFCN 1300 lies in LTE band 3's downlink channel range, 1200 to 1949.
                assertEquals("BAND_3", String.valueOf(cell.getBand().name()));
            } else {
                // The NR cell id 0x123456789 needs more than 32 bits, so it is held as a Long. The
                // tracking area code 70000 also exceeds the 16 bits an LTE TAC fits in.
                assertEquals(Long.valueOf(0x123456789L), cell.getNrCi());
                assertEquals(Integer.valueOf(-90), cell.getNrSsRsrp());
                assertEquals(Integer.valueOf(70000), cell.getNrTac());
            }
        }
        assertTrue(generations.toString(), generations.contains(Generation.GENERATION_4G) && generations.contains(Generation.GENERATION_5G));
    }
}
