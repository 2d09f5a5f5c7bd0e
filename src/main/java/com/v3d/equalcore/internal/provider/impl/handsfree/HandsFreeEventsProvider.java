/*
 * Watches wired and Bluetooth hands-free audio devices and turns their connection changes into
 * HeadsetEventChanged events passed to dispatchEventWithoutSnapshot. getImportance starts it:
 * onItemsAdded calls it when the provider is not started and its config is active. It asks the
 * Bluetooth adapter for A2DP and HEADSET profile proxies and registers a Bluetooth broadcast
 * receiver, both only when isAvailable() holds, and it always registers a wired-plug receiver. The
 * HEADSET proxy callback fills headsetDevices, which the Bluetooth receiver later reads to label
 * each device as a headset or A2DP. onDisable, reached from onItemsRemoved once no items remain,
 * unregisters the receivers and clears started, so a later addition starts the provider again.
 */
package com.v3d.equalcore.internal.provider.impl.handsfree;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.HandsFreeType;
import com.v3d.equalcore.internal.handsfreedetection.enums.HandsFreeConnectionState;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.WifiOnlyCriteria;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.EQHandsFreeKpi;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.HeadsetEventChanged;
import com.v3d.equalcore.internal.utils.DebugFormat;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Listener for Hands Free devices
 * - Headset Plug
 * - Bluetooth Headset
 * - Bluetooth A2DP
 */
public class HandsFreeEventsProvider extends KpiProvider<WifiOnlyCriteria> {

    /**
     * Receiver to look for broadcast from bluetooth devices on state change
     */
    private final BluetoothStateReceiver bluetoothReceiver = new BluetoothStateReceiver();

    /**
     * Bluetooth devices known through the HEADSET profile
     */
    private List<BluetoothDevice> headsetDevices = new ArrayList<>();

    /**
     * Check of the listener has been started
     */
    private boolean started = false;

    /**
     * Set once at class load and returned as is by getRequiredPermissions2.
     */
    private static String[] permissions;

    static {
        // Below Android 12 (S) only BLUETOOTH is requested; from S on, BLUETOOTH_CONNECT is added,
        // since the platform needs it there to query connected devices.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) permissions = new String[]{Manifest.permission.BLUETOOTH};
        else permissions = new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT};
    }

    /**
     * Listener that receive a callback for each connected Bluetooth Devices
     */
    private BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        // Called once for each proxy requested in registerBluetoothListener; each profile is
        // handled on its own, and the order in which A2DP and HEADSET arrive is set by the
        // platform.
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {

            // Switch on device profile
            switch (profile) {
                // Only this branch fills headsetDevices, so only devices seen through the HEADSET
                // profile are later typed BLUETOOTH_HEADSET by the broadcast receiver.
                case BluetoothProfile.HEADSET:

                    EQLog.v("V3D-HANDSFREE_PROVIDER", "Connected HEADSET device profile : " + profile);

                    // Gets all known devices
                    List<BluetoothDevice> connected = proxy.getDevicesMatchingConnectionStates(new int[]{BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_CONNECTING, BluetoothProfile.STATE_DISCONNECTED, BluetoothProfile.STATE_DISCONNECTING});
                    // Asks for devices in all four connection states, not just connected ones, so
                    // a headset that reconnects later is still recognised as a headset.
                    if (connected != null && connected.size() > 0) {
                        for (BluetoothDevice device : connected) {
                            EQLog.v("V3D-HANDSFREE_PROVIDER", "Found device HEADSET = " + device);
                            // Devices are appended as found; the list is only read through
                            // contains, so a repeated entry changes no result.
                            headsetDevices.add(device);
                        }
                    }


                    // Gets all connected devices
                    connected = proxy.getDevicesMatchingConnectionStates(new int[]{BluetoothProfile.STATE_CONNECTED});
                    if (connected != null && connected.size() > 0) {
                        for (BluetoothDevice device : connected) {
                            EQLog.v("V3D-HANDSFREE_PROVIDER", "Found connected device A2DP = " + device);

                            // Announces each device already connected when the proxy arrives, so
                            // consumers learn of it without waiting for a broadcast; the event
                            // time and dispatch time are read separately and may differ by a few
                            // milliseconds.
                            dispatchEventWithoutSnapshot(
                                    EQKpiEvents.BLUETOOTH_CONNECTION_STATE_CHANGED,
                                    new HeadsetEventChanged(
                                            HandsFreeType.BLUETOOTH_HEADSET,
                                            HandsFreeConnectionState.CONNECTED, device,
                                            System.currentTimeMillis()),
                                    System.currentTimeMillis());

                        }
                    }

                    break;
                // A2DP devices are not stored; any broadcast device missing from headsetDevices
                // falls back to BLUETOOTH_A2DP anyway.
                case BluetoothProfile.A2DP:

                    EQLog.v("V3D-HANDSFREE_PROVIDER", "Connected A2DP device profile : " + profile);

                    // Gets all connected devices
                    connected = proxy.getDevicesMatchingConnectionStates(new int[]{BluetoothProfile.STATE_CONNECTED});
                    if (connected != null && connected.size() > 0) {
                        for (BluetoothDevice device : connected) {
                            EQLog.v("V3D-HANDSFREE_PROVIDER", "Found connected device A2DP = " + device);

                            dispatchEventWithoutSnapshot(
                                    EQKpiEvents.BLUETOOTH_CONNECTION_STATE_CHANGED,
                                    new HeadsetEventChanged(
                                            HandsFreeType.BLUETOOTH_A2DP,
                                            HandsFreeConnectionState.CONNECTED, device,
                                            System.currentTimeMillis()),
                                    System.currentTimeMillis());

                        }
                    }

                    break;
                // Any other profile is only logged; no event is dispatched for its devices.
                default:
                    EQLog.d("V3D-HANDSFREE_PROVIDER", "Unkonwn connected device profile : " + profile);

                    connected = proxy.getDevicesMatchingConnectionStates(new int[]{BluetoothProfile.STATE_CONNECTED});
                    if (connected != null && connected.size() > 0) {
                        for (BluetoothDevice device : connected) {
                            EQLog.v("V3D-HANDSFREE_PROVIDER", "Found connected device UNKNOWN = " + device);
                        }
                    }
                    break;
            }
        }

        // headsetDevices is left as it is when a proxy disconnects.
        @Override
        public void onServiceDisconnected(int profile) {
            EQLog.v("V3D-HANDSFREE_PROVIDER", "Disconnected bluetooth device profile : " + profile);
        }
    };

    /**
     * Receiver to look for broadcast from the headphone
     */
    private final HeadsetPlugReceiver headsetPlugReceiver = new HeadsetPlugReceiver();

    /**
     * ---------------------------------- CONSTRUCTOR ---------------------------------------------
     */

    public HandsFreeEventsProvider(@NonNull Context context,
                                   @NonNull WifiOnlyCriteria criteria,
                                   @NonNull KernelManager kernelManager,
                                   @NonNull PermissionChecker permissionChecker,
                                   @NonNull KpiProviderService.SnapshotCallback callback,
                                   @NonNull KpiProviderService service,
                                   @NonNull LocationClient client,
                                   @NonNull Looper looper) {

        super(context, criteria, kernelManager, permissionChecker, service, client, looper, callback, 1);
    }

    /**
     * Registers the profile listener and Bluetooth receiver only when isAvailable() allows it,
     * logging a warning otherwise, then always registers the plug receiver and sets started. It
     * does not check started itself, so callers such as onItemsAdded must guard against
     * registering twice.
     */
    public void getImportance() {
        {
            EQLog.v("V3D-HANDSFREE_PROVIDER", "start provider");

            // check if bluetooth permissions are granted
            if (isAvailable()) {

                // bluetooth listener
                registerBluetoothListener();

                // bluetooth broadcasrt receiver
                registerBluetoothReceivers();

            }
            else {
                EQLog.w("V3D-EQ-KPI-PROVIDER", "Missing BLUETOOTH permissions for listen bluetooth broadcast and events");
            }

            // headset receiver
            registerHeadsetPlugReceiver();

            // set started flag
            started = true;

        }


    }

    /**
     * Returns false for every KPI, like isReleasable, and enrichKpi returns null: the provider
     * feeds data only through dispatched events.
     */
    @Override
    public boolean isSupported(EQKpiInterface eqKpiInterface) {
        return false;
    }

    @Override
    public boolean isReleasable(EQKpiInterface eqKpiInterface) {
        return false;
    }

    @Nullable
    @Override
    public EQKpiInterface enrichKpi(EQKpiInterface in) {
        return null;
    }

    @Override
    public void onEnable() {
        // Nothing specifics to be done when the KPI is enabled
    }

    @Override
    protected void onItemsAdded(@NonNull final ArrayList<String> tags) {
        super.onItemsAdded(tags);

        // Starts only on the first addition while the config is active; started blocks a second
        // registration of the same receivers.
        if (!started && getConfig().isActive()) {
            // Force start
           getImportance();
        }

    }

    /**
     * - unregister bluetooth broadcast
     * - unregister headset broadcast
     * - unregister listener for Bluetooth Headset
     */
    private void unregisterAll() {

        // Unregister no bluetooth listener
        unregisterBluetoothListener();

        // Unregister headset broadcast
        unregisterHeadsetPlugReceiver();

        // Unregister bluetooth broadcast
        unregisterBluetoothReceivers();
    }

    /**
     * The list holds only EQHandsFreeKpi.
     */
    @Override
    @Nullable
    public ArrayList<Class<? extends EQKpiInterface>> getDependencies() {
        ArrayList<Class<? extends EQKpiInterface>> depList = new ArrayList<>(3);
        depList.add(EQHandsFreeKpi.class);
        return depList;
    }

    @Override
    protected void onItemsRemoved(@NonNull final ArrayList<String> tags) {
        super.onItemsRemoved(tags);

        // Disable KPI if there is no more criteria
        if (!hasItems()) {
            onDisable();
        }

    }

    /**
     * Each unregister step catches IllegalArgumentException, so disabling a provider that never
     * registered a receiver does not throw; started is then cleared so onItemsAdded can start it
     * again.
     */
    @Override
    public void onDisable() {
        // Unregister all receivers
        unregisterAll();

        // set started to false
        started = false;

    }

    @Override
    public
    @NonNull
    String[] getRequiredPermissions2() {
        return permissions;
    }

    /**
     *
     * @return KPI that are within this provider domain
     */
    @Override
    public HashSet<EQKpiEvents> getSupportedEvents() {
        // Builds a new anonymous HashSet subclass on every call, holding the three event types
        // this provider dispatches.
        return new HashSet<EQKpiEvents>(){{
            add(EQKpiEvents.BLUETOOTH_ACTION_AUDIO_STATE_CHANGED);
            add(EQKpiEvents.BLUETOOTH_CONNECTION_STATE_CHANGED);
            add(EQKpiEvents.WIRED_HEADSET_STATE_CHANGED);
        }};
    }

    /**
     * Register for bluetooth broadcast
     */
    private void registerBluetoothReceivers() {
        // The receiver treats three of these four actions as state changes; the vendor-specific
        // headset event is only logged.
        EQLog.v("V3D-HANDSFREE_PROVIDER", "registerBluetoothBroadCastReceivers()");

        // bluetooth headset state change
        IntentFilter intentFilter = new IntentFilter();

        // Filter for bluetooth connection change
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);

        // Filter to bluetooth adapter state
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        // Filter for bluetooth vendor specific events
        intentFilter.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);

        // Filter for audio connection change
        intentFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);

        // Register receiver
        getAppContext().registerReceiver(bluetoothReceiver, intentFilter);
    }

    /**
     * Unregister bluetooth broadcast
     */
    private void unregisterBluetoothReceivers() {
        EQLog.v("V3D-HANDSFREE_PROVIDER", "unregisterBluetoothBroadCastReceivers()");

        // try to unregister for bluetooth broadcast
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered, which
            // happens here when getImportance skipped the Bluetooth part for lack of permission.
            getAppContext().unregisterReceiver(bluetoothReceiver);
        } catch (IllegalArgumentException e) {
            // Receiver was not registered
        }

    }

    /**
     * Listener to look for Bluetooth Headset change state
     */
    private void registerBluetoothListener() {
        // getDefaultAdapter returns null on a device without Bluetooth, and nothing is requested
        // then.
        EQLog.v("V3D-HANDSFREE_PROVIDER", "registerBluetoothListener()");

        // Get bluetooth adapter
        BluetoothAdapter device = BluetoothAdapter.getDefaultAdapter();

        // only if bluetooth is supported
        if (device != null) {

            // Call any connected profile (A2DP, HEADSET)
            device.getProfileProxy(getAppContext(), profileListener, BluetoothProfile.A2DP);
            // getProfileProxy answers asynchronously; the proxy reaches
            // profileListener.onServiceConnected later, not before this call returns.
            device.getProfileProxy(getAppContext(), profileListener, BluetoothProfile.HEADSET);
        }
    }

    /**
     * Unregister Bluetooth headset listener
     */
    private void unregisterBluetoothListener() {
        // Only writes a log line.
        EQLog.v("V3D-HANDSFREE_PROVIDER", "unregisterBluetoothListener()");
    }

    /**
     * Register headset plug broadcast
     */
    private void registerHeadsetPlugReceiver() {
        EQLog.v("V3D-HANDSFREE_PROVIDER", "registerHeadSetPlug()");

        // headset state change
        IntentFilter headsetFilter = new IntentFilter();
        // Both branches add ACTION_HEADSET_PLUG, so the filter is the same on every API level.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        } else {
            headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        }

        // register headset receiver
        getAppContext().registerReceiver(headsetPlugReceiver, headsetFilter);
    }

    /**
     * Unregister headset plug broadcast
     */
    private void unregisterHeadsetPlugReceiver() {
        EQLog.v("V3D-HANDSFREE_PROVIDER", "unregisterHeadSetPlug()");

        // unregister headset broadcast
        try {
            // Same handling as for the Bluetooth receiver: an IllegalArgumentException just means
            // the receiver was not registered.
            getAppContext().unregisterReceiver(headsetPlugReceiver);
        } catch (IllegalArgumentException e) {
            // This is fine if no registered
        }

    }

    /**
     * ------------------------------------------------- CLASS -----------------------------------------------------
     */

    /**
     * Create receiver to look for broadcast messages
     */
    public class BluetoothStateReceiver extends BroadcastReceiver {
        public BluetoothStateReceiver() {
        }

        /**
         * Maps connection, audio and adapter-state broadcasts to a HeadsetEventChanged and
         * dispatches it; the vendor, voice and media-button actions are only logged.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                EQLog.v("V3D-HANDSFREE_PROVIDER", intent.getAction());
                if (intent.getAction().equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED) ||
                        intent.getAction().equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED) ||
                        intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

                    // A broadcast with no extras dispatches nothing.
                    if (intent.getExtras() != null) {
                        for (String key : intent.getExtras().keySet()) {
                            EQLog.i("V3D-HANDSFREE_PROVIDER", "Bluetooth State Change key = " + key);
                        }

                        // Each action carries its state in its own extra, which is mapped to a
                        // profile connection state.
                        int connectionState = readConnectionState(intent);
                        // Audio broadcasts become BLUETOOTH_ACTION_AUDIO_STATE_CHANGED; connection
                        // and adapter-state broadcasts both become
                        // BLUETOOTH_CONNECTION_STATE_CHANGED.
                        EQKpiEvents event = intent.getAction().equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)
                                ? EQKpiEvents.BLUETOOTH_ACTION_AUDIO_STATE_CHANGED
                                : EQKpiEvents.BLUETOOTH_CONNECTION_STATE_CHANGED;
                        EQLog.v("V3D-HANDSFREE_PROVIDER", "Connection State = " + connectionState);
                        // BluetoothAdapter.ACTION_STATE_CHANGED carries no device, so adapter
                        // on/off broadcasts take the null-device branch below.
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);


                        if (device != null) {

                            // BluetoothDevice equality compares hardware addresses, so a broadcast
                            // for a headset found earlier matches even though it is a different
                            // object.
                            if (headsetDevices.contains(device)) {
                                dispatchEventWithoutSnapshot(
                                        event,
                                        new HeadsetEventChanged(
                                                HandsFreeType.BLUETOOTH_HEADSET,
                                                DebugFormat.toConnectionState(connectionState), device,
                                                System.currentTimeMillis()),
                                        System.currentTimeMillis());
                            } else {
                                dispatchEventWithoutSnapshot(
                                        event,
                                        new HeadsetEventChanged(
                                                HandsFreeType.BLUETOOTH_A2DP,
                                                DebugFormat.toConnectionState(connectionState), device,
                                                System.currentTimeMillis()),
                                        System.currentTimeMillis());
                            }
                        } else {
                            // With no device to look up, the event is typed BLUETOOTH_A2DP with a
                            // null device.
                            dispatchEventWithoutSnapshot(
                                    event,
                                    new HeadsetEventChanged(
                                            HandsFreeType.BLUETOOTH_A2DP,
                                            DebugFormat.toConnectionState(connectionState), null,
                                            System.currentTimeMillis()),
                                    System.currentTimeMillis());
                        }
                    }
                } else if (intent.getAction().equals(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT) ||
                        intent.getAction().equals(Intent.ACTION_VOICE_COMMAND) ||
                        intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {

                    // Print keys found in the intent
                    for (String key : intent.getExtras().keySet()) {
                        // ACTION_VOICE_COMMAND and ACTION_MEDIA_BUTTON are not in the registered
                        // filter, so in practice only the vendor-specific headset event reaches
                        // this loop.
                        EQLog.v("V3D-EQ-KPI-PROVIDER", "found key in extras : " + key);
                    }
                }
            }
        }

        /**
         * Reads each action's own extra and converts it to a BluetoothProfile connection state.
         * Example: an audio broadcast with STATE_AUDIO_CONNECTED gives STATE_CONNECTED, and one
         * missing the extra defaults to STATE_AUDIO_DISCONNECTED and gives STATE_DISCONNECTED.
         * Adapter STATE_TURNING_OFF gives STATE_DISCONNECTING, STATE_OFF or a missing extra gives
         * STATE_DISCONNECTED, and STATE_ON or STATE_TURNING_ON gives -1.
         */
        private int readConnectionState(Intent intent) {
            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
                if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) return BluetoothProfile.STATE_CONNECTED;
                if (state == BluetoothHeadset.STATE_AUDIO_CONNECTING) return BluetoothProfile.STATE_CONNECTING;
                return BluetoothProfile.STATE_DISCONNECTED;
            }
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // An adapter turning on connects no device, so it gives no connection state.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                // -1 matches no profile state; it is still passed on to
                // DebugFormat.toConnectionState by onReceive.
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON) return -1;
                if (state == BluetoothAdapter.STATE_TURNING_OFF) return BluetoothProfile.STATE_DISCONNECTING;
                return BluetoothProfile.STATE_DISCONNECTED;
            }
            // Connection-state broadcasts already carry a profile state; a missing extra defaults
            // to 0, the value of BluetoothProfile.STATE_DISCONNECTED.
            return intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
        }
    }

    /**
     * Receiver for each headset plug change
     */
    public class HeadsetPlugReceiver extends BroadcastReceiver {
        public HeadsetPlugReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                // ACTION_HEADSET_PLUG reports 1 for plugged and 0 for unplugged in its "state"
                // extra; a missing extra also reads as 0 and is reported as unplugged.
                if (intent.getIntExtra("state", 0) == 1) {
                    EQLog.v("V3D-HANDSFREE_PROVIDER", "HeadSet plugged in");
                    dispatchEventWithoutSnapshot(
                            EQKpiEvents.WIRED_HEADSET_STATE_CHANGED,
                            new HeadsetEventChanged(
                                    HandsFreeType.WIRED_HEADSET,
                                    HandsFreeConnectionState.CONNECTED,
                                    null,
                                    System.currentTimeMillis()
                            ), System.currentTimeMillis());
                } else if (intent.getIntExtra("state", 0) == 0) {
                    EQLog.v("V3D-HANDSFREE_PROVIDER", "HeadSet un-plugged");
                    dispatchEventWithoutSnapshot(
                            EQKpiEvents.WIRED_HEADSET_STATE_CHANGED,
                            new HeadsetEventChanged(
                                    HandsFreeType.WIRED_HEADSET,
                                    HandsFreeConnectionState.DISCONNECTED,
                                    null,
                                    System.currentTimeMillis()), System.currentTimeMillis());
                } else {
                    // Any other state value is logged and no event is dispatched.
                    EQLog.w("V3D-HANDSFREE_PROVIDER", "Unknown HeadSet state : " + intent.getIntExtra("state", 0));
                }
            }
        }
    }

}
