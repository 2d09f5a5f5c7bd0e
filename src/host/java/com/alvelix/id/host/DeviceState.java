/*
 * Turns one JSON object of device facts into Robolectric shadow state for telephony,
 * subscriptions, Wi-Fi, connectivity and location, then announces each change through broadcasts
 * or a simulated fix. Only the keys present in the object are touched, so a line can change one
 * aspect and keep the rest as earlier lines left it. Telephony is written in a fixed order:
 * operator names, cell location, then network type with service state and cell list. The SIM and
 * subscription come after all of these, because the subscription change wakes listeners that read
 * what was set before. The private cell helper builds the served-cell entries for the network key.
 */
package com.alvelix.id.host;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.AccessNetworkConstants;
import android.telephony.CellInfo;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellIdentityWcdmaBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.CellSignalStrengthNrBuilder;
import org.robolectric.shadows.ServiceStateBuilder;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The runner's device state, changed by a calls-file line {@code device {"key": value, ...}}: the
 * telephony, Wi-Fi and location that the measurement SDK's providers read. Keys: "operator"
 * [MCC-MNC, name] (null: no SIM), "network" a TelephonyManager type name (LTE, NR, UMTS, GSM...)
 * with mobile data connected (NR beside an LTE anchor cell), "cell" [TAC or LAC, cell id] and
 * "signal" dBm of the served cell, "wifi" [SSID, BSSID, RSSI] (null: Wi-Fi off), "location"
 * [latitude, longitude]. Each change is told as Android tells it: phone state listeners,
 * subscription listeners, broadcasts, location listeners.
 */
final class DeviceState {
    /**
     * One id serves both the per-subscription TelephonyManager mapping and the single active
     * subscription, so the two always agree.
     */
    private static final int SUBSCRIPTION = 1;

    private DeviceState() {
    }

    static void apply(Application application, JSONObject state) throws Exception {
        TelephonyManager telephony = application.getSystemService(TelephonyManager.class);
        ShadowTelephonyManager phone = shadowOf(telephony);
        // Per-subscription lookups for this id return this same manager, so they see every value
        // set below.
        phone.setTelephonyManagerForSubscriptionId(SUBSCRIPTION, telephony);
        // optJSONArray gives null both for an absent key and for JSON null, so has() is checked
        // separately below to tell "unchanged" from "no SIM".
        JSONArray operator = state.optJSONArray("operator");
        JSONArray cell = state.optJSONArray("cell");
        if (operator != null) {
            // The MCC-MNC string goes to both SIM and network operator, so the device always
            // appears on its home network; e.g. ["12345", "Net"] sets both operators to 12345 and
            // both names to Net.
            phone.setSimOperator(operator.getString(0));
            phone.setSimOperatorName(operator.getString(1));
            phone.setNetworkOperator(operator.getString(0));
            phone.setNetworkOperatorName(operator.getString(1));
        }
        // The cell location is rebuilt on every operator or network change, and it is empty when
        // no cell key is given.
        if (state.has("operator") || state.has("network")) {
            // as Android tells a listener, a device registered on no cell has an empty location
            android.telephony.gsm.GsmCellLocation location = new android.telephony.gsm.GsmCellLocation();
            if (cell != null) {
                // The cell id is read as a long and cast to int for the LAC/CID location, while
                // the NR cell below keeps the full long id.
                location.setLacAndCid(cell.getInt(0), (int) cell.getLong(1));
            }
            phone.setCellLocation(location);
        }
        if (state.has("network")) {
            // NR is 5G non-standalone, as networks mostly give it: an LTE anchor cell, NR connected beside it
            String network = state.getString("network");
            boolean nr = network.equals("NR");
            // The type constant is looked up by reflection from the name, so "UMTS" reads
            // NETWORK_TYPE_UMTS and NR reads NETWORK_TYPE_LTE. An unknown name throws
            // NoSuchFieldException out of apply.
            int type = TelephonyManager.class.getField("NETWORK_TYPE_" + (nr ? "LTE" : network)).getInt(null);
            phone.setNetworkType(type);
            phone.setDataNetworkType(type);
            phone.setVoiceNetworkType(type);
            // A network key always brings mobile data enabled and connected; no key gives
            // disconnected mobile data.
            phone.setDataEnabled(true);
            phone.setDataState(TelephonyManager.DATA_CONNECTED);
            // Read back from the shadow, so this is the operator set by this line or an earlier
            // one.
            String id = telephony.getNetworkOperator();
            ServiceState service = ServiceStateBuilder.newBuilder().setVoiceRegState(ServiceState.STATE_IN_SERVICE)
                    .setDataRegState(ServiceState.STATE_IN_SERVICE)
                    .setOperatorName(telephony.getNetworkOperatorName(), telephony.getNetworkOperatorName(), id).build();
            // The NR case adds a packet-switched home registration over LTE whose NR state is
            // connected.
            if (nr) {
                NetworkRegistrationInfo registration = new NetworkRegistrationInfo.Builder().setDomain(NetworkRegistrationInfo.DOMAIN_PS)
                        .setTransportType(AccessNetworkConstants.TRANSPORT_TYPE_WWAN).setRegistrationState(NetworkRegistrationInfo.REGISTRATION_STATE_HOME)
                        .setAccessNetworkTechnology(TelephonyManager.NETWORK_TYPE_LTE).build();
                registration.setNrState(NetworkRegistrationInfo.NR_STATE_CONNECTED);
                service.addNetworkRegistrationInfo(registration);
            }
            phone.setServiceState(service);
            List<CellInfo> cells = new ArrayList<>();
            // Cells are listed only with a cell key and an operator id longer than three
            // characters, which is split into MCC and MNC; e.g. "12345" gives MCC 123 and MNC 45.
            // Otherwise the cell list is emptied.
            if (cell != null && id.length() > 3) {
                // The signal defaults to -95 dBm when the key is absent.
                int signal = state.optInt("signal", -95);
                cells.add(cell(nr ? "LTE" : network, id.substring(0, 3), id.substring(3), cell.getInt(0), cell.getLong(1), signal));
                if (nr) {
                    // For NR, an unregistered NR cell with the same area and id follows the
                    // registered LTE anchor in the list.
                    cells.add(cell(network, id.substring(0, 3), id.substring(3), cell.getInt(0), cell.getLong(1), signal));
                }
            }
            phone.setAllCellInfo(cells);
            // The same list backs both the polled cell info and the cell info handed to callbacks,
            // so either way of asking sees the same cells.
            phone.setCallbackCellInfos(cells);
        }
        if (state.has("operator")) {
            // the SIM comes last: its subscription starts the radio listeners on the state above
            SubscriptionManager subscriptions = application.getSystemService(SubscriptionManager.class);
            // A JSON null operator means SIM absent; any operator array means SIM ready.
            phone.setSimState(operator == null ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
            // No SIM clears the active subscriptions. An operator makes one subscription with the
            // fixed id both the default and the default data subscription, using the same
            // three-character MCC split as the cells.
            if (operator == null) {
                shadowOf(subscriptions).setActiveSubscriptionInfos();
            } else {
                String id = operator.getString(0);
                shadowOf(subscriptions).setDefaultSubscriptionId(SUBSCRIPTION);
                shadowOf(subscriptions).setDefaultDataSubscriptionId(SUBSCRIPTION);
                shadowOf(subscriptions).setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(SUBSCRIPTION)
                        .setSimSlotIndex(0).setMcc(id.substring(0, 3)).setMnc(id.substring(3)).setCarrierName(operator.getString(1))
                        .buildSubscriptionInfo());
            }
            // Receivers of the SIM state action get the state under the "ss" extra: ABSENT or
            // LOADED.
            application.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", operator == null ? "ABSENT" : "LOADED"));
        }
        if (state.has("wifi")) {
            // A null array here means the key was JSON null, which turns Wi-Fi off.
            JSONArray wifi = state.optJSONArray("wifi");
            WifiManager wifiManager = application.getSystemService(WifiManager.class);
            wifiManager.setWifiEnabled(wifi != null);
            // The manager's current connection info is edited through its shadow and then set back
            // as the connection info.
            WifiInfo info = wifiManager.getConnectionInfo();
            if (wifi != null) {
                shadowOf(info).setSSID(wifi.getString(0));
                shadowOf(info).setBSSID(wifi.getString(1));
                shadowOf(info).setRssi(wifi.getInt(2));
                shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
            }
            // COMPLETED goes with a connected Wi-Fi and DISCONNECTED with Wi-Fi off, matching the
            // enabled flag set above.
            shadowOf(info).setSupplicantState(wifi != null ? SupplicantState.COMPLETED : SupplicantState.DISCONNECTED);
            shadowOf(wifiManager).setConnectionInfo(info);
            // the active network follows: Wi-Fi when connected, else the mobile network
            ConnectivityManager connectivity = application.getSystemService(ConnectivityManager.class);
            // The active network's capabilities are rebuilt each time: internet and validated
            // always, with a Wi-Fi or cellular transport depending on whether Wi-Fi is on.
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadowOf(capabilities).addTransportType(wifi != null ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
            // The legacy NetworkInfo uses the data network type as its subtype, so it reflects
            // whatever network key this or an earlier line set; telephony is written first for
            // this reason.
            NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    wifi != null ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, telephony.getDataNetworkType(), true, NetworkInfo.State.CONNECTED);
            shadowOf(connectivity).setActiveNetworkInfo(networkInfo);
            // Receivers hear the Wi-Fi enabled state first, then the Wi-Fi link state, then the
            // RSSI (only when connected), and last the connectivity change carrying the same
            // NetworkInfo that was made active.
            application.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_WIFI_STATE, wifiManager.getWifiState()));
            application.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                    ShadowNetworkInfo.newInstance(wifi != null ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                            ConnectivityManager.TYPE_WIFI, 0, wifi != null, wifi != null ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED)));
            if (wifi != null) {
                application.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, wifi.getInt(2)));
            }
            application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, networkInfo));
        }
        if (state.has("location")) {
            JSONArray position = state.getJSONArray("location");
            // Each fix is new, with 5 m accuracy, stamped on both the wall clock and the
            // elapsed-realtime clock so age checks on either clock see it as fresh.
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(position.getDouble(0));
            location.setLongitude(position.getDouble(1));
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            LocationManager locationManager = application.getSystemService(LocationManager.class);
            // The GPS provider is marked enabled each time before the fix is handed to the
            // location manager's shadow.
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(locationManager).simulateLocation(location);
        }
    }

    /** The served cell of a network type: LTE, GSM (GSM, GPRS, EDGE), else WCDMA; or the NR cell beside an LTE anchor. */
    private static CellInfo cell(String network, String mcc, String mnc, int area, long id, int signal) {
        // Every cell built by one call shares a single elapsed-realtime timestamp.
        long now = SystemClock.elapsedRealtimeNanos();
        switch (network) {
            // The NR cell is marked unregistered, beside the registered LTE anchor. Only its MCC,
            // MNC, area, id and signal vary; the given signal becomes SS-RSRP.
            case "NR":
                return CellInfoNrBuilder.newBuilder().setRegistered(false).setTimeStampNanos(now)
                        .setCellIdentity(CellIdentityNrBuilder.newBuilder().setMcc(mcc).setMnc(mnc).setNci(id).setTac(area).setPci(101).setNrarfcn(632628).build())
                        .setCellSignalStrength(CellSignalStrengthNrBuilder.newBuilder().setSsRsrp(signal).setSsRsrq(-11).setSsSinr(12).build()).build();
            // The signal becomes RSRP, and the long id is cast to the int cell identity.
            case "LTE":
                return CellInfoLteBuilder.newBuilder().setRegistered(true).setTimeStampNanos(now)
                        .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc(mcc).setMnc(mnc).setCi((int) id).setTac(area).setPci(101).setEarfcn(1300).build())
                        .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(signal).setRsrq(-11).setRssnr(12).build()).build();
            case "GSM":
            case "GPRS":
            case "EDGE":
                // GSM, GPRS and EDGE cells carry identity only, with no signal strength entry.
                return CellInfoGsmBuilder.newBuilder().setRegistered(true).setTimeStampNanos(now)
                        .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc(mcc).setMnc(mnc).setLac(area).setCid((int) id).setArfcn(20).build()).build();
            default:
                // Any other type name, such as UMTS or HSPA, gets a WCDMA cell, also without a
                // signal strength entry.
                return CellInfoWcdmaBuilder.newBuilder().setRegistered(true).setTimeStampNanos(now)
                        .setCellIdentity(CellIdentityWcdmaBuilder.newBuilder().setMcc(mcc).setMnc(mnc).setLac(area).setCid((int) id).setUarfcn(10700).setPsc(12).build()).build();
        }
    }
}
