/*
 * Exposes the instant-data user-interface service through one endpoint: clear calls ask the bound
 * UserDataService to drop one category of data from a timestamp, and register or unregister calls
 * manage local listeners per category. Every remote call goes through callRemoteMethod with a tag
 * pair of strings and a lambda that reaches the private invoke helpers. Each category has its own
 * InstantDataDispatcher, and only the first local listener added or the last one removed causes a
 * remote register or unregister of that dispatcher's data listener. The helpers use remoteService,
 * which is set only in receiveBinder, so they rely on the binder having been received.
 */
package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.v3d.equalcore.aidl.userdata.UserDataService;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.external.manager.instantdata.EQInstantDataListener;
import com.v3d.equalcore.inpc.server.InstantDataDispatcher;
import com.v3d.equalcore.service.connector.BoundServiceConnector;

/**
 * This class is an end point between the user interface and the user data interface manager service
 */
public class InstantDataEndpoint extends BoundServiceConnector {

    /**
     * Proxy built from the binder in receiveBinder; null until then, and left as it is by
     * onServiceDisconnected.
     */
    private UserDataService remoteService;

    /**
     * One dispatcher per data category; its isEmpty result decides whether the remote service must
     * be told about it, and its getDataListener result is what the remote register and unregister
     * calls receive.
     */
    @NonNull
    private final InstantDataDispatcher applicationStatisticsListeners = new InstantDataDispatcher();
    @NonNull
    private final InstantDataDispatcher handsFreeListeners = new InstantDataDispatcher();
    @NonNull
    private final InstantDataDispatcher voiceListeners = new InstantDataDispatcher();
    @NonNull
    private final InstantDataDispatcher batteryListeners = new InstantDataDispatcher();
    @NonNull
    private final InstantDataDispatcher coverageListeners = new InstantDataDispatcher();
    @NonNull
    private final InstantDataDispatcher dataPerformanceListeners = new InstantDataDispatcher();
    @NonNull
    private final InstantDataDispatcher technologyListeners = new InstantDataDispatcher();
    @NonNull
    private final InstantDataDispatcher cellularNetworkListeners = new InstantDataDispatcher();

    public InstantDataEndpoint(@NonNull Context context,
                               @NonNull SessionFactory sessionFactory,
                               @NonNull ClientRegistry clientRegistry) {
        super(context, sessionFactory, clientRegistry);
    }

    public boolean clearApplicationsStatisticsData(final long timestamp) {
        // The helper returns true only once the remote clear call has returned without throwing;
        // Boolean.FALSE is the alternative result handed to callRemoteMethod, so callers read true
        // as "the remote clear ran".
        return callRemoteMethod("INSTANT_DATA_USER_INTERFACE", "CLEAR_APPLICATION_STATISTICS_DATA", () -> invokeClearApplicationStatisticsData(timestamp), Boolean.FALSE);
    }

    public boolean clearBatteryData(final long timestamp) {
        return callRemoteMethod("INSTANT_DATA_USER_INTERFACE", "CLEAR_BATTERY_DATA", () -> invokeClearBatteryData(timestamp), Boolean.FALSE);
    }

    public boolean clearCellularNetworkData(final long timestamp) {
        return callRemoteMethod("INSTANT_DATA_USER_INTERFACE", "CLEAR_CELLULAR_NETWORK_DATA", () -> invokeClearCellularNetworkData(timestamp), Boolean.FALSE);
    }

    public boolean clearCoverageData(final long timestamp) {
        return callRemoteMethod("INSTANT_DATA_USER_INTERFACE", "CLEAR_COVERAGE_DATA", () -> invokeClearCoverageData(timestamp), Boolean.FALSE);
    }

    public void clearDataFromCubes() {
        // Uses the overload without an alternative result, so nothing is reported back; the remote
        // clearDataFromCubes call is not tied to a timestamp or a category.
        callRemoteMethod("INSTANT_DATA_USER_INTERFACE", "CLEAR_ALL_DATA", this::invokeClearAllData);
    }

    public boolean clearDataPerformanceData(final long timestamp) {
        return callRemoteMethod("INSTANT_DATA_USER_INTERFACE", "CLEAR_DATA_PERFORMANCE_DATA", () -> invokeClearDataPerformanceData(timestamp), Boolean.FALSE);
    }

    public boolean clearHandsFreeData(final long timestamp) {
        return callRemoteMethod("INSTANT_DATA_USER_INTERFACE", "CLEAR_HANDSFREE_DATA", () -> invokeClearHandsFreeData(timestamp), Boolean.FALSE);
    }

    public boolean clearTechnologyData(final long timestamp) {
        return callRemoteMethod("INSTANT_DATA_USER_INTERFACE", "CLEAR_TECHNOLOGY_DATA", () -> invokeClearTechnologyData(timestamp), Boolean.FALSE);
    }

    public boolean clearVoiceData(final long timestamp) {
        return callRemoteMethod("INSTANT_DATA_USER_INTERFACE", "CLEAR_VOICE_DATA", () -> invokeClearVoiceData(timestamp), Boolean.FALSE);
    }

    public void unregisterApplicationStatisticsListener(@NonNull EQInstantDataListener listener) {
        // Removal happens before the emptiness check so the check sees what is left; for example,
        // removing the only listener leaves the dispatcher empty and triggers the remote
        // unregister. If the dispatcher was already empty, or the listener was never added, the
        // remote unregister call is still made.
        applicationStatisticsListeners.removeListener(listener);
        if (applicationStatisticsListeners.isEmpty()) {
            callRemoteMethod("INSTANT_DATA_USER_INTERFACE", "UNREGISTER_APPLICATION_STATISTICS_LISTENER", this::invokeUnregisterApplicationStatisticsListener);
        }
    }

    public void unregisterCoverageListener(@NonNull EQInstantDataListener listener) {
        coverageListeners.removeListener(listener);
        if (coverageListeners.isEmpty()) {
            callRemoteMethod("INSTANT_DATA_USER_INTERFACE", "UNREGISTER_COVERAGE_LISTENER", this::invokeUnregisterCoverageListener);
        }
    }

    public void unregisterHandsFreeListener(@NonNull EQInstantDataListener listener) {
        handsFreeListeners.removeListener(listener);
        if (handsFreeListeners.isEmpty()) {
            callRemoteMethod("INSTANT_DATA_USER_INTERFACE", "UNREGISTER_HANDSFREE_LISTENER", this::invokeUnregisterHandsFreeListener);
        }
    }

    public void unregisterVoiceListener(@NonNull EQInstantDataListener listener) {
        voiceListeners.removeListener(listener);
        if (voiceListeners.isEmpty()) {
            callRemoteMethod("INSTANT_DATA_USER_INTERFACE", "UNREGISTER_VOICE_LISTENER", this::invokeUnregisterVoiceListener);
        }
    }

    @Override
    public String getServiceAction() {
        // Action string that identifies the service this connector binds to.
        return "USER_INTERFACE_DATA_MANAGER";
    }

    @Override
    protected void onServiceDisconnected() {
        // no-op
    }

    @Override
    public void receiveBinder(IBinder service) {
        // Wraps the raw binder in the generated AIDL proxy that every invoke helper calls through.
        remoteService = UserDataService.Stub.asInterface(service);
    }

    public void registerCoverageListener(@NonNull EQInstantDataListener listener) {
        // The emptiness check must come before addListener: adding first would make the dispatcher
        // non-empty and the remote registration would never happen. With two listeners, only the
        // first call registers remotely and the second is just added locally.
        if (coverageListeners.isEmpty()) {
            callRemoteMethod("INSTANT_DATA_USER_INTERFACE", "REGISTER_COVERAGE_LISTENER", this::invokeRegisterCoverageListener);
        }
        coverageListeners.addListener(listener);
    }

    public void registerHandsFreeListener(@NonNull EQInstantDataListener listener) {
        if (handsFreeListeners.isEmpty()) {
            callRemoteMethod("INSTANT_DATA_USER_INTERFACE", "REGISTER_HANDSFREE_LISTENER", this::invokeRegisterHandsFreeListener);
        }
        handsFreeListeners.addListener(listener);
    }

    public void registerVoiceListener(@NonNull EQInstantDataListener listener) {
        if (voiceListeners.isEmpty()) {
            callRemoteMethod("INSTANT_DATA_USER_INTERFACE", "REGISTER_VOICE_LISTENER", this::invokeRegisterVoiceListener);
        }
        voiceListeners.addListener(listener);
    }

    /**
     * Register an instant data listener
     *
     * @param listener instant data listener
     */
    public void registerApplicationStatisticsListener(@NonNull EQInstantDataListener listener) {
        // Same first-listener rule as the other register methods: the remote side gets the
        // dispatcher's data listener once, and later listeners only join the local dispatcher.
        if (applicationStatisticsListeners.isEmpty()) {
            callRemoteMethod("INSTANT_DATA_USER_INTERFACE", "REGISTER_APPLICATION_STATISTICS_LISTENER", this::invokeRegisterApplicationStatisticsListener);
        }
        applicationStatisticsListeners.addListener(listener);
    }

    public void unregisterBatteryListener(@NonNull EQInstantDataListener listener) {
        // Mirrors the register path; the remote unregister waits until the last local battery
        // listener is gone.
        batteryListeners.removeListener(listener);
        if (batteryListeners.isEmpty()) {
            callRemoteMethod("INSTANT_DATA_USER_INTERFACE", "UNREGISTER_BATTERY_LISTENER", this::invokeUnregisterBatteryListener);
        }
    }

    public void unregisterCellularNetworkListener(@NonNull EQInstantDataListener listener) {
        cellularNetworkListeners.removeListener(listener);
        if (cellularNetworkListeners.isEmpty()) {
            callRemoteMethod("INSTANT_DATA_USER_INTERFACE", "UNREGISTER_CELLULAR_NETWORK_LISTENER", this::invokeUnregisterCellularNetworkListener);
        }
    }

    public void unregisterDataPerformanceListener(@NonNull EQInstantDataListener listener) {
        dataPerformanceListeners.removeListener(listener);
        if (dataPerformanceListeners.isEmpty()) {
            callRemoteMethod("INSTANT_DATA_USER_INTERFACE", "UNREGISTER_DATA_PERFORMANCE_LISTENER", this::invokeUnregisterDataPerformanceListener);
        }
    }

    public void unregisterTechnologyListener(@NonNull EQInstantDataListener listener) {
        technologyListeners.removeListener(listener);
        if (technologyListeners.isEmpty()) {
            callRemoteMethod("INSTANT_DATA_USER_INTERFACE", "UNREGISTER_TECHNOLOGY_LISTENER", this::invokeUnregisterTechnologyListener);
        }
    }

    public void registerBatteryListener(@NonNull EQInstantDataListener listener) {
        // The remote registration happens only when no battery listener is held yet, and before
        // the new one is added.
        if (batteryListeners.isEmpty()) {
            callRemoteMethod("INSTANT_DATA_USER_INTERFACE", "REGISTER_BATTERY_LISTENER", this::invokeRegisterBatteryListener);
        }
        batteryListeners.addListener(listener);
    }

    public void registerCellularNetworkListener(@NonNull EQInstantDataListener listener) {
        if (cellularNetworkListeners.isEmpty()) {
            callRemoteMethod("INSTANT_DATA_USER_INTERFACE", "REGISTER_CELLULAR_NETWORK_LISTENER", this::invokeRegisterCellularNetworkListener);
        }
        cellularNetworkListeners.addListener(listener);
    }

    public void registerDataPerformanceListener(@NonNull EQInstantDataListener listener) {
        if (dataPerformanceListeners.isEmpty()) {
            callRemoteMethod("INSTANT_DATA_USER_INTERFACE", "REGISTER_DATA_PERFORMANCE_LISTENER", this::invokeRegisterDataPerformanceListener);
        }
        dataPerformanceListeners.addListener(listener);
    }

    public void registerTechnologyListener(@NonNull EQInstantDataListener listener) {
        if (technologyListeners.isEmpty()) {
            callRemoteMethod("INSTANT_DATA_USER_INTERFACE", "REGISTER_TECHNOLOGY_LISTENER", this::invokeRegisterTechnologyListener);
        }
        technologyListeners.addListener(listener);
    }

    private Boolean invokeClearApplicationStatisticsData(long timestamp) throws Exception {
        // Any exception thrown by the remote call propagates to callRemoteMethod instead of
        // returning true.
        remoteService.clearApplicationStatisticsData(timestamp);
        return true;
    }

    private Boolean invokeClearBatteryData(long timestamp) throws Exception {
        remoteService.clearBatteryData(timestamp);
        return true;
    }

    private Boolean invokeClearCellularNetworkData(long timestamp) throws Exception {
        remoteService.clearCellularNetworkData(timestamp);
        return true;
    }

    private Boolean invokeClearCoverageData(long timestamp) throws Exception {
        remoteService.clearCoverageData(timestamp);
        return true;
    }

    private Void invokeClearAllData() throws Exception {
        // Returns null because the remote clear gives no result; the Void type only fits the call
        // shape callRemoteMethod expects.
        remoteService.clearDataFromCubes();
        return null;
    }

    private Boolean invokeClearDataPerformanceData(long timestamp) throws Exception {
        remoteService.clearDataPerformanceData(timestamp);
        return true;
    }

    private Boolean invokeClearHandsFreeData(long timestamp) throws Exception {
        remoteService.clearHandsFreeData(timestamp);
        return true;
    }

    private Boolean invokeClearTechnologyData(long timestamp) throws Exception {
        remoteService.clearTechnologyData(timestamp);
        return true;
    }

    private Boolean invokeClearVoiceData(long timestamp) throws Exception {
        remoteService.clearVoiceData(timestamp);
        return true;
    }

    private Void invokeRegisterApplicationStatisticsListener() throws Exception {
        // Passes the dispatcher's own data listener rather than the caller's listener, so one
        // remote registration serves all local listeners of this category.
        remoteService.registerApplicationStatisticsListener(applicationStatisticsListeners.getDataListener());
        return null;
    }

    private Void invokeRegisterVoiceListener() throws Exception {
        remoteService.registerVoiceListener(voiceListeners.getDataListener());
        return null;
    }

    private Void invokeRegisterBatteryListener() throws Exception {
        remoteService.registerBatteryListener(batteryListeners.getDataListener());
        return null;
    }

    private Void invokeRegisterCoverageListener() throws Exception {
        remoteService.registerCoverageListener(coverageListeners.getDataListener());
        return null;
    }

    private Void invokeRegisterHandsFreeListener() throws Exception {
        remoteService.registerHandsFreeListener(handsFreeListeners.getDataListener());
        return null;
    }

    private Void invokeRegisterCellularNetworkListener() throws Exception {
        remoteService.registerCellularNetworkListener(cellularNetworkListeners.getDataListener());
        return null;
    }

    private Void invokeRegisterDataPerformanceListener() throws Exception {
        remoteService.registerDataPerformanceListener(dataPerformanceListeners.getDataListener());
        return null;
    }

    private Void invokeRegisterTechnologyListener() throws Exception {
        remoteService.registerTechnologyListener(technologyListeners.getDataListener());
        return null;
    }

    private Void invokeUnregisterBatteryListener() throws Exception {
        // Hands the remote side the object returned by this dispatcher's getDataListener, the same
        // call used when registering.
        remoteService.unregisterBatteryListener(batteryListeners.getDataListener());
        return null;
    }

    private Void invokeUnregisterCoverageListener() throws Exception {
        remoteService.unregisterCoverageListener(coverageListeners.getDataListener());
        return null;
    }

    private Void invokeUnregisterHandsFreeListener() throws Exception {
        remoteService.unregisterHandsFreeListener(handsFreeListeners.getDataListener());
        return null;
    }

    private Void invokeUnregisterCellularNetworkListener() throws Exception {
        remoteService.unregisterCellularNetworkListener(cellularNetworkListeners.getDataListener());
        return null;
    }

    private Void invokeUnregisterDataPerformanceListener() throws Exception {
        remoteService.unregisterDataPerformanceListener(dataPerformanceListeners.getDataListener());
        return null;
    }

    private Void invokeUnregisterTechnologyListener() throws Exception {
        remoteService.unregisterTechnologyListener(technologyListeners.getDataListener());
        return null;
    }

    private Void invokeUnregisterApplicationStatisticsListener() throws Exception {
        remoteService.unregisterApplicationStatisticsListener(applicationStatisticsListeners.getDataListener());
        return null;
    }

    private Void invokeUnregisterVoiceListener() throws Exception {
        remoteService.unregisterVoiceListener(voiceListeners.getDataListener());
        return null;
    }
}
