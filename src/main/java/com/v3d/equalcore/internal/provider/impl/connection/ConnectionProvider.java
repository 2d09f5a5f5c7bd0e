/*
 * Keeps track of the data connections reported by a broadcast-based connection source, keyed by
 * each event's key, and uses them to fill the IP-address and APN KPI parts. Connection events
 * arrive through a dispatcher bound to the provider's looper. They create or update Connection
 * entries and emit connecting and connected events. When an event differs from the previous one,
 * the IP task runner is reset and a fresh IP lookup is requested. onEnable registers the source
 * and a tethering receiver, onDisable tears them down and clears the map, and onInit chooses
 * between the two from the phone permission state. The connection map is read and written inside
 * blocks synchronized on the provider.
 */
package com.v3d.equalcore.internal.provider.impl.connection;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.AnonymousFilter;
import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.ticket.EQPermissionsGroup;
import com.v3d.equalcore.internal.webservice.WebServiceRegistry;
import com.v3d.equalcore.internal.webservice.endpoint.IpWebService;
import com.v3d.equalcore.internal.criteria.RoamingCriteria;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.part.EQApnKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQIpAddressKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.license.LicenseManager;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.KpiTransformer;
import com.v3d.equalcore.internal.provider.events.TetheringStatusChanged;
import com.v3d.equalcore.internal.provider.impl.connection.address.IpAddresses;
import com.v3d.equalcore.internal.provider.impl.connection.model.ApnModel;
import com.v3d.equalcore.internal.provider.impl.connection.source.ConnectionEvent;
import com.v3d.equalcore.internal.provider.impl.connection.source.broadcast.BroadcastConnectionSource;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.provider.status.call.CallEventDispatcher;
import com.v3d.equalcore.internal.provider.status.call.CallMonitor;
import com.v3d.equalcore.internal.provider.status.call.VoiceCallEvent;
import com.v3d.equalcore.internal.utils.ConnectivityUtils;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;
import com.v3d.equalcore.internal.utils.ip.IpCache;
import com.v3d.equalcore.internal.utils.ip.IpModel;
import com.v3d.equalcore.internal.utils.ip.IpRequirements;
import com.v3d.equalcore.internal.utils.ip.RoamingSettings;
import com.v3d.equalcore.internal.utils.ip.runner.IpTaskRunner;

import java.util.concurrent.ConcurrentHashMap;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ConnectionProvider extends KpiProvider<RoamingCriteria> implements KpiTransformer {

    private static final String LOG_TAG = "V3D-EQ-PDP-SLM";
    private static final String[] PHONE_STATE_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
    /**
     * Connection sources are added in onEnable, then stopped and cleared in onDisable, so at most
     * one set is live per enable cycle.
     */
    private final ArrayList<CallMonitor> providers = new ArrayList<>();
    @NonNull
    private final SimInformationWrapper simManager;
    @NonNull
    private final ConnectionSorter connectionSorter;
    @NonNull
    private final IpTaskRunner ipModelManager;
    @NonNull
    private final IpCache ipAddressProvider;
    /**
     * Open connections keyed by ConnectionEvent.getKey(). fillApnKpi also uses that key as the APN
     * name. Entries are added in onConnectionEvent and removed by ConnectionStopListener.
     */
    private final ConcurrentHashMap<String, Connection> connections;
    @NonNull
    private final CallEventDispatcher connectionEventHandler;
    @NonNull
    private final KpiAnonymousFilter anonymousFilter;
    /**
     * This is created and registered in onEnable and unregistered in onDisable. It stays
     * unassigned until the first successful onEnable.
     */
    private BroadcastReceiver tetheringReceiver;
    @NonNull
    private final PermissionChecker permissionChecker;
    @NonNull
    private final LicenseManager timeSource;
    @NonNull
    private final KpiProviderService kpiProviderRegistry;

    @NonNull
    private final ConnectionStopListener connectionStopListener = new ConnectionStopListener();
    /**
     * The most recent event that passed the APN check. It is compared with equals() so that a
     * repeated identical event does not trigger another IP lookup.
     */
    @Nullable
    private ConnectionEvent lastEvent = null;

    public ConnectionProvider(@NonNull Context appContext,
                              @NonNull RoamingCriteria config,
                              @NonNull KpiAnonymousFilter kpiAnonymousFilter,
                              @NonNull KernelManager kernelManager,
                              @NonNull PermissionChecker permissionChecker,
                              final @NonNull KpiProviderService.SnapshotCallback callback,
                              @NonNull final LicenseManager licenseManager,
                              @NonNull KpiProviderService kpiProviderRegistry,
                              @NonNull LocationClient locationProvider,
                              @NonNull WebServiceRegistry webServiceRegistry,
                              @NonNull IpCache ipAddressProvider,
                              @NonNull Looper looper) {
        super(appContext, config, kernelManager, permissionChecker, kpiProviderRegistry, locationProvider, looper, callback, 3);
        this.simManager = new SimInformationWrapper(appContext, kpiAnonymousFilter);
        this.anonymousFilter = kpiAnonymousFilter;

        this.connections = new ConcurrentHashMap<>();
        connectionSorter = new ConnectionSorter();

        this.timeSource = licenseManager;
        this.permissionChecker = permissionChecker;

        this.kpiProviderRegistry = kpiProviderRegistry;
        this.ipAddressProvider = ipAddressProvider;

        // The config's wifi flag decides whether a public IP is needed, and its cellular flag
        // decides whether the ISP is needed.
        IpRequirements ipRequirements = new IpRequirements.Builder()
                .setPublicIpRequired(config.isWifi())
                .setIspRequired(config.isCellular())
                .build();

        this.ipModelManager = new IpTaskRunner(appContext,
                new RoamingSettings(config.isBackground(), config.getRoamingMode()),
                (IpWebService) webServiceRegistry.getService("ip"),
                ipRequirements,
                ipAddressProvider,
                kpiProviderRegistry);

        // Events are delivered on the provider looper. Only ConnectionEvent instances are
        // forwarded, and every other VoiceCallEvent is ignored.
        this.connectionEventHandler = new CallEventDispatcher(looper) {
            @Override
            public void onEvent(VoiceCallEvent event) {
                if (event instanceof ConnectionEvent) {
                    onConnectionEvent((ConnectionEvent) event);
                }
            }
        };
    }

    @Override
    public String[] getRequiredPermissions2() {
        return PHONE_STATE_PERMISSIONS;
    }

    @Override
    public boolean isSupported(final EQKpiInterface kpiToTest) {
        return false;
    }

    @Override
    public boolean isReleasable(final EQKpiInterface kpiToTest) {
        return false;
    }

    @Override
    public HashSet<EQKpiEvents> getSupportedEvents() {
        HashSet<EQKpiEvents> supportedEvents = new HashSet<>(1);
        supportedEvents.add(EQKpiEvents.TETHERING_STATUS_CHANGED);
        supportedEvents.add(EQKpiEvents.CONNECTION_CONNECTING);
        supportedEvents.add(EQKpiEvents.CONNECTION_CONNECTED);
        supportedEvents.add(EQKpiEvents.CONNECTION_STOP);

        return supportedEvents;
    }

    @Override
    public ArrayList<Class<? extends EQKpiInterface>> getDependencies() {
        // These are the two part types that enrichKpi and transformKpi know how to fill.
        ArrayList<Class<? extends EQKpiInterface>> dependencies = new ArrayList<>(1);
        dependencies.add(EQIpAddressKpiPart.class);
        dependencies.add(EQApnKpiPart.class);
        return dependencies;
    }

    @Override
    public boolean isEnabledByConfig() {
        return getConfig().isActive();
    }

    /**
     * The permission group depends on the API level: Android P and later check the phone group,
     * and older versions check the old call-log group. When permissions are missing, onDisable
     * runs even if the provider was never enabled. Its receiver unregistration is wrapped for that
     * case.
     */
    @Override
    public void onInit() {
        EQLog.i(LOG_TAG, "alertPermissionsChange()");

        String[] permissionGroup;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            permissionGroup = EQPermissionsGroup.PERMISSION_GROUP_PHONE;
        } else {
            permissionGroup = EQPermissionsGroup.PERMISSION_GROUP_CALL_LOG_OLD;
        }

        if (permissionChecker.hasPermissions(permissionGroup)) {
            if (!running.get()) {
                onEnable();
            }
        } else {
            onDisable();
        }
    }

    @Override
    public void onEnable() {
        EQLog.i(LOG_TAG, "startProvider");
        // This guard keeps a second call from adding another connection source and registering a
        // second tethering receiver.
        if (running.get()) {
            EQLog.w(LOG_TAG, "Connection service is already running");
            return;
        }

        // When the config is inactive, running stays false, so a later onInit will try onEnable
        // again.
        if (getConfig().isActive()) {
            // Register sources
            providers.add(new BroadcastConnectionSource(appContext.getApplicationContext(),
                    connectionEventHandler,
                    anonymousFilter));

            for (CallMonitor provider : providers) {
                provider.isRunning();
            }

            // The TetheringReceiver constructor dispatches the current tethering state at once.
            // Passing a Handler on the provider looper makes onReceive run on the same thread as
            // connection events.
            tetheringReceiver = new TetheringReceiver(getAppContext());
            getAppContext().registerReceiver(tetheringReceiver,
                    new IntentFilter("android.net.conn.TETHER_STATE_CHANGED"),
                    null,
                    new Handler(looper));

            // running is set only after the source and the receiver are in place.
            running.set(true);
        } else {
            EQLog.i(LOG_TAG, "Service is disabled");
        }
    }

    @Override
    public void onDisable() {
        EQLog.i(LOG_TAG, "stopProvider");
        // The IP runner is reset before the sources stop, so cached IP data from the old session
        // is not reused after a restart.
        ipModelManager.reset();
        running.set(false);

        for (CallMonitor provider : providers) {
            provider.stop();
        }
        providers.clear();

        // This clears under the same monitor that onConnectionEvent and the fill methods use, so
        // none of them sees a half-cleared map.
        synchronized (this) {
            connections.clear();
        }

        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example when onDisable runs twice or before onEnable. That exception
            // is swallowed here.
            getAppContext().unregisterReceiver(tetheringReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Starts an IP lookup through the runner. The result reaches the KPIs through the runner's
     * cache, which fillIpKpiForSlot reads with hasCachedIp and getCachedIp.
     */
    public void requestIp() {
        ipModelManager.requestIp(ConnectionProvider::handleIpModel);
    }

    private static void handleIpModel(IpModel newIpModel) {
    }

    /**
     * Both part types are filled for the preferred SIM's slot, or for SimIdentifier.empty's slot
     * when no SIM is preferred, and IP subscription is allowed. Any other KPI type returns null.
     */
    @Override
    public EQKpiInterface enrichKpi(EQKpiInterface eqKpi) {
        EQKpiInterface enrichedPart = null;

        if (eqKpi instanceof EQIpAddressKpiPart) {
            enrichedPart = (EQIpAddressKpiPart) eqKpi;
            enrichedPart = fillIpKpi(true, (EQIpAddressKpiPart) enrichedPart);
        } else if (eqKpi instanceof EQApnKpiPart) {
            enrichedPart = (EQApnKpiPart) eqKpi;
            enrichedPart = fillApnKpi(simManager.getPreferredSim().orElse(SimIdentifier.empty).getSlotIndex(), (EQApnKpiPart) enrichedPart);
        }

        return enrichedPart;
    }

    /**
     * The whole handler runs under the provider monitor. A null event or one with no APN is
     * dropped before anything else, including the lastEvent update, so it never triggers an IP
     * refresh.
     */
    private void onConnectionEvent(@Nullable ConnectionEvent event) {
        synchronized (this) {
            EQLog.i(LOG_TAG, "onReceiveEvent(" + event + ")");

            if (event == null || event.getApn() == null) {
                EQLog.i(LOG_TAG, "APN not available, do nothing");
                return;
            }

            // Record connection
            if (event.getType() != 1) {
                // Events of type 1 skip connection recording but still reach the IP refresh check
                // below.
                Connection connection = connections.get(event.getKey());
                // An unknown key in DISCONNECTED, DISCONNECTING or FAILED state cannot open a
                // connection. The method returns here, so such an event also does not update
                // lastEvent or request an IP.
                if (connection == null) {
                    EQLog.d(LOG_TAG, "New connection detected");

                    // If the user starts to record on an already started connection, we drop the current event
                    if (event.getState() == ConnectionEvent.State.DISCONNECTED ||
                            event.getState() == ConnectionEvent.State.DISCONNECTING ||
                            event.getState() == ConnectionEvent.State.FAILED) {
                        EQLog.d(LOG_TAG, "Can't create a new connection on disconnected event");
                        return;
                    }

                    // The new connection is bound to whichever SIM is preferred at creation time.
                    // It receives the stop listener, through which it later removes itself from
                    // the map.
                    connection = new Connection(getAppContext(), getConfig(), anonymousFilter,
                            connectionStopListener, event,
                            simManager.getPreferredSim().orElse(SimIdentifier.empty),
                            kpiProviderRegistry, ipAddressProvider);
                    connections.put(event.getKey(), connection);
                }

                // The event is timestamped with the licence manager's clock. Only CONNECTING and
                // CONNECTED states produce an outgoing event.
                connection.addEvent(event, timeSource.getCurrentTime());
                notifyConnectionState(event, connection);
            }

            // Example: two equal CONNECTED events in a row cause one reset and one IP request,
            // while a CONNECTED followed by a CONNECTING causes two.
            if (!event.equals(lastEvent)) {
                lastEvent = event;
                ipModelManager.reset();
                requestIp();
            }
        }
    }

    /**
     * @param eqKpi The KPI to transform
     * @return the transformed KPI
     */
    @NonNull
    @Override
    public EQKpiInterface transformKpi(final int simSlot, @NonNull EQKpiInterface eqKpi) {
        // This works like enrichKpi, but the caller supplies the SIM slot. Any other KPI type is
        // returned unchanged instead of null.
        EQKpiInterface enrichedPart = eqKpi;

        if (eqKpi instanceof EQIpAddressKpiPart) {
            enrichedPart = (EQIpAddressKpiPart) eqKpi;
            enrichedPart = fillIpKpiForSlot(simSlot, true, (EQIpAddressKpiPart) enrichedPart);
        } else if (eqKpi instanceof EQApnKpiPart) {
            enrichedPart = (EQApnKpiPart) eqKpi;
            enrichedPart = fillApnKpi(simSlot, (EQApnKpiPart) enrichedPart);
        }

        return enrichedPart;
    }

    /**
     * Connections are visited oldest first, and every one on the requested slot overwrites the
     * APN, so the newest matching connection wins. Example: on slot 0, key "a" at t=100 and key
     * "b" at t=200 give APN "b". If nothing matches, the part is returned as it came.
     */
    private EQApnKpiPart fillApnKpi(int simSlot, EQApnKpiPart apnKpi) {
        synchronized (this) {
            // Sort connections list
            List<Map.Entry<String, Connection>> sortedConnections = connectionSorter.sortByTimestamp(connections.entrySet());
            for (Map.Entry<String, Connection> entry : sortedConnections) {
                if (entry.getValue().getSim().getSlotIndex() == simSlot) {
                    apnKpi.setApn(new ApnModel(entry.getValue().getSim(), entry.getKey(), entry.getValue().getType()));
                }
            }
        }

        return apnKpi;
    }

    /**
     * Fills the IP part for the currently preferred SIM slot, falling back to
     * SimIdentifier.empty's slot.
     */
    public EQIpAddressKpiPart fillIpKpi(boolean canSubscribe, EQIpAddressKpiPart eqIpAddressKpiPart) {
        return fillIpKpiForSlot(
                simManager.getPreferredSim().orElse(SimIdentifier.empty).getSlotIndex(),
                canSubscribe,
                eqIpAddressKpiPart
        );
    }

    private EQIpAddressKpiPart fillIpKpiForSlot(int simSlot, boolean canSubscribe, EQIpAddressKpiPart eqIpAddressKpiPart) {
        // When both the private and the public IP must be anonymised, nothing is filled and the
        // part is returned untouched.
        if (anonymousFilter.shouldBeAnonymous(AnonymousFilter.IP_PRIVATE, AnonymousFilter.IP_PUBLIC)) {
            EQLog.i(LOG_TAG, "fillKpi IP:" + eqIpAddressKpiPart);
            return eqIpAddressKpiPart;
        }

        final boolean publicIsVisible = !anonymousFilter.shouldBeAnonymous(AnonymousFilter.IP_PUBLIC);
        IpModel publicIpModel = null;
        IpModel mobileIpModel = null;
        synchronized (this) {
            // Each connection reads the same cached IP from the runner. A type-0 connection
            // assigns it to the mobile model and a type-1 connection to the public model. The
            // outcome therefore depends only on which connection types exist and on what is
            // cached.
            for (Map.Entry<String, Connection> entry : connections.entrySet()) {
                final IpModel ipModel = ipModelManager.getCachedIp();
                if (entry.getValue().getType() == 0) {
                    mobileIpModel = ipModel;
                }
                if (entry.getValue().getType() == 1) {
                    publicIpModel = ipModel;
                }
            }
        }

        // A missing WiFi KPI, or one that is not under coverage, selects the mobile branch.
        // Otherwise addresses come from WiFi.
        EQWiFiKpiPart wifiKpi = kpiProviderRegistry.fillKpi(new EQWiFiKpiPart());
        if (wifiKpi == null || !wifiKpi.isUnderCoverage()) {
            // In the mobile branch, only the preferred SIM's slot is filled. Any other slot gets
            // the part back unchanged.
            if (simManager.getPreferredSim().orElse(SimIdentifier.empty).getSlotIndex() != simSlot) {
                return eqIpAddressKpiPart;
            }

            if (!anonymousFilter.shouldBeAnonymous(AnonymousFilter.IP_PRIVATE)) {
                InetAddress localMobileIp = IpAddresses.getMobileAddress();
                eqIpAddressKpiPart.setPrivateIpAddress(IpAddresses.toIpString(localMobileIp));
                eqIpAddressKpiPart.setProtocolPrivateIpAddress(IpAddresses.getProtocol(localMobileIp));
            }

            // With subscription allowed, the public IP visible and no type-1 connection, a cached
            // runner IP becomes the mobile model. If nothing is cached, a lookup starts, and its
            // result is picked up on a later call.
            if (canSubscribe && publicIsVisible && publicIpModel == null) {
                if (ipModelManager.hasCachedIp()) {
                    mobileIpModel = ipModelManager.getCachedIp();
                } else {
                    requestIp();
                }
            }

            // The mobile model supplies the public IP only when it is visible, but it supplies the
            // ISP either way.
            if (mobileIpModel != null) {
                if (publicIsVisible) {
                    eqIpAddressKpiPart.setPublicIpAddress(mobileIpModel.getPublicIpAddress());
                    eqIpAddressKpiPart.setProtocolPublicIpAddress(mobileIpModel.getPublicProtocolIpAddress());
                }
                eqIpAddressKpiPart.setInternetServiceProvider(mobileIpModel.getInternetServiceProvider());
            }
        } else {
            // In the WiFi branch the private address comes from the WiFi KPI rather than from the
            // mobile interface.
            if (!anonymousFilter.shouldBeAnonymous(AnonymousFilter.IP_PRIVATE)) {
                eqIpAddressKpiPart.setPrivateIpAddress(IpAddresses.toIpString(wifiKpi.getPrivateIp()));
                eqIpAddressKpiPart.setProtocolPrivateIpAddress(IpAddresses.getProtocol(wifiKpi.getPrivateIp()));
            }

            // Same cache-or-request rule as the mobile branch, but the cached value fills the
            // public model.
            if (canSubscribe && publicIsVisible && publicIpModel == null) {
                if (ipModelManager.hasCachedIp()) {
                    publicIpModel = ipModelManager.getCachedIp();
                } else {
                    requestIp();
                }
            }

            if (publicIsVisible && publicIpModel != null) {
                eqIpAddressKpiPart.setPublicIpAddress(publicIpModel.getPublicIpAddress());
                eqIpAddressKpiPart.setProtocolPublicIpAddress(publicIpModel.getPublicProtocolIpAddress());
            }
            // The ISP comes from the WiFi KPI in this branch, whether or not a public IP model was
            // found.
            eqIpAddressKpiPart.setInternetServiceProvider(wifiKpi.getProtoInternetServiceProvider());
        }

        EQLog.i(LOG_TAG, "fillKpi IP:" + eqIpAddressKpiPart);


        return eqIpAddressKpiPart;
    }

    /**
     * Tracks whether any interface is tethered, and dispatches TETHERING_STATUS_CHANGED at
     * construction and on each change. If the tethered-interface list is null at construction, no
     * event is sent and the state starts as false.
     */
    private class TetheringReceiver extends BroadcastReceiver {

        private boolean isTethering = false;

        public TetheringReceiver(Context context) {
            // Set the current tethering state
            List<String> activeInterfaces = ConnectivityUtils.getTetheredInterfaces(context);
            if (activeInterfaces != null) {
                isTethering = activeInterfaces.size() > 0;
                dispatchEventWithoutSnapshot(EQKpiEvents.TETHERING_STATUS_CHANGED,
                        new TetheringStatusChanged(isTethering, activeInterfaces),
                        System.currentTimeMillis());
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            EQLog.i(LOG_TAG, "onReceive(" + intent.getAction() + ")");

            // Get all connected tethering interfaces
            List<String> activeInterfaces = ConnectivityUtils.getTetheredInterfaces(context);
            // A null interface list counts as not tethering, the same as an empty one.
            boolean newVal = activeInterfaces != null && activeInterfaces.size() > 0;

            // Notifiy user about tethering status changes
            if (newVal != isTethering) {
                EQLog.i(LOG_TAG, "Tethering changes detected (actives: " + activeInterfaces + ")");
                dispatchEventWithoutSnapshot(EQKpiEvents.TETHERING_STATUS_CHANGED,
                        new TetheringStatusChanged(newVal, activeInterfaces),
                        System.currentTimeMillis());
            }

            isTethering = newVal;
        }
    }

    /**
     * A Connection calls this when it ends. It dispatches CONNECTION_STOP using the last event's
     * timestamp, or the current time when there is none, then drops the key from the map. The
     * synchronized block here locks the listener instance, not the provider.
     */
    private class ConnectionStopListener implements Connection.OnConnectionStopListener {
        @Override
        public void onConnectionRemoved(String key, Connection connection, ConnectionEvent lastEvent) {
            synchronized (this) {
                dispatchEventWithoutSnapshot(EQKpiEvents.CONNECTION_STOP, connection,
                        lastEvent != null ? lastEvent.getTimestamp() : System.currentTimeMillis());
            }
            connections.remove(key);

            if (lastEvent != null) {
                EQLog.i(LOG_TAG, "Reinject event: " + lastEvent);
                // The closing event is fed back through onConnectionEvent now that the key is
                // gone. A DISCONNECTED, DISCONNECTING or FAILED event is then dropped there, while
                // any other state opens a fresh Connection under the same key.
                onConnectionEvent(lastEvent);
            }
        }
    }

    /**
     * Only the CONNECTING and CONNECTED states produce events. Connection stops are reported
     * through ConnectionStopListener instead.
     */
    private void notifyConnectionState(@NonNull ConnectionEvent connectionEvent, @NonNull Connection connection) {
        switch (connectionEvent.getState()) {
            case CONNECTING:
                dispatchEventWithoutSnapshot(EQKpiEvents.CONNECTION_CONNECTING, connection,
                    connectionEvent.getTimestamp());
                break;
            case CONNECTED:
                dispatchEventWithoutSnapshot(EQKpiEvents.CONNECTION_CONNECTED, connection,
                    connectionEvent.getTimestamp());
                break;
            case DISCONNECTING:
            case DISCONNECTED:
            default:
                break;
        }
    }
}
