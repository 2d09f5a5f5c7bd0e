/*
 * Builds a simulated Android device through Robolectric shadows and starts the kernel's provider
 * service on it. It then reads the agent's current conditions to check that radio, SIM, Wi-Fi,
 * location and battery values follow the device. setDevice writes every source the providers read,
 * startKernel creates the kernel and starts only the parts needed, and awaitConditions polls until
 * a predicate holds. The other tests in this package reuse setDevice and startKernel, and call
 * setDevice again after startup to change the device.
 */
package com.v3d.equalcore.internal.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.v3d.equalcore.external.manager.result.data.common.EQRadio;
import com.v3d.equalcore.external.manager.result.enums.EQLiveDataEnum;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.external.manager.result.data.full.EQLiveData;
import com.v3d.equalcore.internal.agent.AgentInformation;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.kernel.KernelMode;
import com.v3d.equalcore.internal.kernel.core.Kernel;
import com.v3d.equalcore.internal.kernel.core.KernelRegistry;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityWcdmaBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ServiceStateBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * The provider service as the kernel creates it, on a device whose telephony, Wi-Fi, battery and
 * location the test sets.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderServiceJobsTest {

    /**
     * Kernel init; with the licence refused the portal gives no configuration and the provider
     * service stays inactive, so the test starts its parts below that gate.
     */
    static ManagerRegistry startKernel() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before KernelRegistry.init so they are already in place when the
        // kernel and its managers are created.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE);
        KernelRegistry.init(app);
        Kernel kernel = KernelRegistry.getInstance().getKernel(KernelMode.FULL);
        kernel.initKernel();
        // The customer state is the registry handed back to callers, from which they take the
        // provider manager or the agent information manager.
        ManagerRegistry registry = kernel.getCustomerState();
        // start() would also enable the application volume provider, whose tethering query
        // blocks under Robolectric: the hub and the providers read here are started alone.
        KpiProviderService service = registry.getProviderManager();
        service.startInternal().startCollecting();
        // what applyConfiguration sets from the portal's configuration
        service.startInternal().getLocationProvider().setConfiguration(
                new com.v3d.android.library.location.LocationInformationProviderConfiguration(true, com.v3d.android.library.location.abstracts.Mode.HIGH));
        // Enabled directly because no portal configuration arrives to enable it;
        // ProviderConfigReloadJobTest reads the provider under this same key.
        service.getProviders().get("01_WIFI-PROVIDER").onEnable();
        // Starts a GPS KPI part on the service so that location is being collected when the
        // conditions are read.
        service.startKpi(new com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart());
        return registry;
    }

    /**
     * lte chooses between an LTE cell (tac 1234, pci 101, the rsrp given) and a WCDMA cell (lac
     * 77, cid 4321, psc 12) for both the legacy cell location and the CellInfo lists. A null ssid
     * turns Wi-Fi off, and battery is a level against a scale of 100.
     */
    static void setDevice(Application app, String operator, String mccMnc, boolean lte, int rsrp,
                          String ssid, double latitude, int battery) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        ShadowTelephonyManager stm = shadowOf(tm);
        // The same manager is registered for subscription 1, the id given to the only active
        // subscription below, so per-subscription lookups see these values.
        stm.setTelephonyManagerForSubscriptionId(1, tm);
        stm.setReadPhoneStatePermission(true);
        stm.setSimState(TelephonyManager.SIM_STATE_READY);
        stm.setSimOperator(mccMnc);
        stm.setNetworkOperator(mccMnc);
        stm.setNetworkOperatorName(operator);
        int type = lte ? TelephonyManager.NETWORK_TYPE_LTE : TelephonyManager.NETWORK_TYPE_UMTS;
        stm.setNetworkType(type);
        stm.setDataNetworkType(type);
        stm.setServiceState(ServiceStateBuilder.newBuilder().setVoiceRegState(ServiceState.STATE_IN_SERVICE)
                .setDataRegState(ServiceState.STATE_IN_SERVICE).setOperatorName(operator, operator, mccMnc).build());
        android.telephony.gsm.GsmCellLocation cellLocation = new android.telephony.gsm.GsmCellLocation();
        // The LTE branch uses 1234 and 0x1A2B3C4, the same tac and ci as its CellInfo, and the 3G
        // branch uses lac 77 and cid 4321 as its CellInfo does, so both ways of reading the cell
        // agree.
        cellLocation.setLacAndCid(lte ? 1234 : 77, lte ? 0x1A2B3C4 : 4321);
        stm.setCellLocation(cellLocation);
        // The split falls after three digits, so 20810 gives mcc 208 and mnc 10, which the SIM
        // assertions read back.
        String mcc = mccMnc.substring(0, 3), mnc = mccMnc.substring(3);
        // CellInfo timestamps are on the elapsed-realtime clock in nanoseconds, so the cell is
        // stamped as current.
        long now = SystemClock.elapsedRealtimeNanos();
        CellInfo cell = lte
                ? CellInfoLteBuilder.newBuilder().setRegistered(true).setTimeStampNanos(now)
                        .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc(mcc).setMnc(mnc)
                                .setCi(0x1A2B3C4).setTac(1234).setPci(101).setEarfcn(1300).build())
                        .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).setRsrq(-11).build())
                        .build()
                : CellInfoWcdmaBuilder.newBuilder().setRegistered(true).setTimeStampNanos(now)
                        .setCellIdentity(CellIdentityWcdmaBuilder.newBuilder().setMcc(mcc).setMnc(mnc)
                                .setCid(4321).setLac(77).setUarfcn(10700).setPsc(12).build())
                        .build();
        // The same single registered cell goes both to getAllCellInfo and to cell-info callbacks,
        // so polling and listening readers see one cell.
        stm.setAllCellInfo(Collections.singletonList(cell));
        stm.setCallbackCellInfos(Collections.singletonList(cell));
        SubscriptionManager sm = (SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // One active subscription in slot 0 is also made the default and the default data
        // subscription, matching the id used for the TelephonyManager above, which leaves slot 1
        // without a SIM.
        shadowOf(sm).setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder()
                .setId(1).setSimSlotIndex(0).setMcc(mcc).setMnc(mnc).setCarrierName(operator).buildSubscriptionInfo());
        shadowOf(sm).setDefaultDataSubscriptionId(1);
        shadowOf(sm).setDefaultSubscriptionId(1);

        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(ssid != null);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        // A connected state gets SSID, BSSID, RSSI, an address and a COMPLETED supplicant state.
        // The RSSI of -55 is what the Wi-Fi assertion checks.
        if (ssid != null) {
            org.robolectric.shadows.ShadowWifiInfo sw = shadowOf(wifiInfo);
            sw.setSSID(ssid);
            sw.setBSSID("02:00:00:00:00:01");
            sw.setRssi(-55);
            try {
                sw.setInetAddress(java.net.InetAddress.getByName("192.168.1.20"));
            } catch (java.net.UnknownHostException e) {
                // A literal IP address needs no name lookup, so this only turns the checked
                // exception into a test failure.
                throw new AssertionError(e);
            }
            sw.setSupplicantState(android.net.wifi.SupplicantState.COMPLETED);
        } else {
            // With no SSID, Wi-Fi was disabled above and only the supplicant state is set; the
            // test expects DISABLED for this case.
            shadowOf(wifiInfo).setSupplicantState(android.net.wifi.SupplicantState.DISCONNECTED);
        }
        shadowOf(wm).setConnectionInfo(wifiInfo);

        // The broadcast is sticky, so a receiver registered later still gets the latest value. A
        // level of 80 over a scale of 100 gives the 80 asserted.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, battery).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));

        // Longitude is fixed at 2.35 and accuracy at 5. Only the latitude changes between device
        // states, and it is the value that is checked.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(2.35);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(location);
    }

    /** Asks the agent's current conditions until they show what the test waits for. */
    private static EQLiveData awaitConditions(AgentInformation agent, Predicate<EQLiveData> until) throws InterruptedException {
        EQLiveData data = null;
        // Runs up to 250 rounds with 100 ms sleeps, about 25 seconds. Each round first runs
        // pending main-looper work, then asks for all five live-data kinds at once. If the
        // predicate never holds, the last reading is still returned, so the assertions that follow
        // show what differs rather than just a timeout.
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            data = agent.getCurrentConditions(EQLiveDataEnum.RADIO, EQLiveDataEnum.SIM, EQLiveDataEnum.WIFI,
                    EQLiveDataEnum.LOCATION, EQLiveDataEnum.BATTERY);
            if (until.test(data)) return data;
            Thread.sleep(100);
        }
        return data;
    }

    @Test
    public void currentConditionsFollowTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first state is set before startup, so the kernel starts on an LTE device with Wi-Fi
        // on.
        setDevice(app, "Op One", "20801", true, -95, "home", 48.85, 80);
        ManagerRegistry registry = startKernel();
        AgentInformation agent = registry.getAgentInfoManager();
        // the location requested once the service runs
        setDevice(app, "Op One", "20801", true, -95, "home", 48.85, 80);

        // The wait covers both the operator and a location, since the fix can arrive later than
        // the radio state.
        EQLiveData first = awaitConditions(agent, d -> "Op One".equals(d.getRadio().getOperatorName())
                && d.getLocation() != null);
        EQRadio radio = first.getRadio();
        assertEquals("Op One", radio.getOperatorName());
        // NETWORK_TYPE_LTE from setDevice shows as NORM_4G, and the rsrp of -95 shows as the
        // served signal.
        assertEquals(EQNetworkGeneration.NORM_4G, radio.getNetworkTechnology());
        assertEquals(Integer.valueOf(-95), radio.getServedSignal());
        assertEquals(Integer.valueOf(208), ((EQSimKpiPart) first.getSim()).getMcc());
        assertEquals(Integer.valueOf(-55), ((EQWiFiKpiPart) first.getWiFi()).getRssi());
        assertEquals(EQWiFiStatus.CONNECTED, ((EQWiFiKpiPart) first.getWiFi()).getStatus());
        assertEquals(48.85, first.getLocation().getLatitude(), 1e-6);
        assertEquals(Integer.valueOf(80), first.getBattery().getBatteryLevel());

        setDevice(app, "Op Two", "20810", false, 0, null, 45.76, 40);
        // Second state: UMTS on 20810, no Wi-Fi and battery 40. The wait keys on the new operator
        // name because it is the clearest sign that the switch was seen.
        EQLiveData second = awaitConditions(agent, d -> "Op Two".equals(d.getRadio().getOperatorName()));
        assertEquals("Op Two", second.getRadio().getOperatorName());
        assertEquals(EQNetworkGeneration.NORM_3G, second.getRadio().getNetworkTechnology());
        // mnc 10 is the tail of 20810, and the Wi-Fi status is DISABLED because ssid was null.
        assertEquals(Integer.valueOf(10), ((EQSimKpiPart) second.getSim()).getMnc());
        assertEquals(EQWiFiStatus.DISABLED, ((EQWiFiKpiPart) second.getWiFi()).getStatus());
        assertEquals(Integer.valueOf(40), second.getBattery().getBatteryLevel());
    }
}
