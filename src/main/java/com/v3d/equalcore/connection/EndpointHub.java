/*
 * Builds and holds every client endpoint of the service connection and tracks when they have all
 * connected. The constructor creates one ClientRegistry and one SessionFactory and passes both to
 * each endpoint. Fifteen endpoints go into an indexed list that start binds with this hub as the
 * callback; thirteen more are kept in plain fields. Connect and disconnect reports fill and drain
 * a set of holder class names. The StateListener hears onReady once the set reaches the list's
 * size, and onFailed with code 1 once the set empties. Getters hand out endpoints, reading list
 * endpoints by fixed index.
 */
package com.v3d.equalcore.connection;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.service.connector.BoundServiceConnector;
import com.v3d.equalcore.service.connector.ConnectorCallback;
import com.v3d.equalcore.service.connector.ContextHolder;
import com.v3d.equalcore.service.connector.UserPreferences;
import com.v3d.equalcore.inpc.client.endpoint.AgentInfoEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.AgentSettingsEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.AgreementAIDL;
import com.v3d.equalcore.inpc.client.endpoint.AlertingEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.ApplicationStatisticsEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.BatteryEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.BatteryLevelsEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.CellularNetworkEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.CoreApiEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.CoverageEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.DataPerformanceEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.DebugEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.DeviceInformationEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.HandsFreeEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.InstantDataEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.MessageDatabaseEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.MessageEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.OnClickManagerEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.PermissionManagerEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.PreferencesEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.ResultDatabaseEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.ResultManagerEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.SurveyEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.TechnologyEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.TicketEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.VoiceEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.VoiceInformationEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.VolumeResultsEndpoint;
import com.v3d.equalcore.internal.database.DatabaseManager;

import java.util.ArrayList;
import java.util.HashSet;

public class EndpointHub implements ConnectorCallback {
    @NonNull
    private final Context context;
    @NonNull
    private final ClientRegistry registry;
    @NonNull
    private final SessionFactory sessionFactory;
    @Nullable
    private final Notification notification;
    private final boolean foreground;
    @NonNull
    private final StateListener listener;
    /**
     * Order matters: registerEndpoints puts each endpoint at a fixed index, and the getters cast
     * by that index. Its size, 15, is the count onConnected waits for.
     */
    @NonNull
    private final ArrayList<BoundServiceConnector> endpoints = new ArrayList<>();
    /**
     * Holds class names, not instances. Two holders of the same class count once, and a repeated
     * connect from an already counted class does not grow the set.
     */
    @NonNull
    private final HashSet<String> pendingModules = new HashSet<>();
    /** True while bindAll runs. */
    private boolean binding;

    /**
     * This and the twelve fields below are not in endpoints, so bindAll does not bind them,
     * allAvailable ignores them, and they take no part in the ready count.
     */
    @NonNull
    private final MessageDatabaseEndpoint messageDatabaseEndpoint;

    @NonNull
    private final ResultDatabaseEndpoint resultDatabaseEndpoint;

    @NonNull
    private final ApplicationStatisticsEndpoint applicationStatisticsEndpoint;

    @NonNull
    private final BatteryEndpoint batteryEndpoint;

    @NonNull
    private final TechnologyEndpoint technologyEndpoint;

    @NonNull
    private final CellularNetworkEndpoint cellularNetworkEndpoint;

    @NonNull
    private final CoverageEndpoint coverageEndpoint;

    @NonNull
    private final DataPerformanceEndpoint dataPerformanceEndpoint;

    @NonNull
    private final VoiceEndpoint voiceEndpoint;

    @NonNull
    private final BatteryLevelsEndpoint batteryLevelsEndpoint;

    @NonNull
    private final VoiceInformationEndpoint voiceInformationEndpoint;

    @NonNull
    private final VolumeResultsEndpoint volumeResultsEndpoint;

    @NonNull
    private final HandsFreeEndpoint handsFreeEndpoint;


    /**
     * Receives the hub's aggregate state: onReady once every listed endpoint's holder has reported
     * connected, onFailed once the last connected one has gone.
     */
    interface StateListener {
        void onReady(@NonNull EndpointHub hub);

        void onFailed(@NonNull EndpointHub hub, int errorCode);
    }

    /**
     * Each field that registerEndpoints reads must be assigned before it runs. Final fields read
     * earlier would still be null or false, so CoreApiEndpoint would get no registry, factory,
     * flag or notification.
     */
    EndpointHub(@NonNull Context context, boolean foreground, @Nullable Notification notification, @NonNull StateListener listener) {
        this.listener = listener;
        this.context = context;
        registry = new ClientRegistry();
        sessionFactory = new SessionFactory();
        this.notification = notification;
        this.foreground = foreground;

        registerEndpoints();

        // Supplies the config database to the message endpoint and the KPI database to the result
        // endpoint.
        DatabaseManager manager = new DatabaseManager(context);

        // DATABASE ENDPOINTS
        messageDatabaseEndpoint = new MessageDatabaseEndpoint(context, sessionFactory, registry, manager.getConfigDatabase());
        resultDatabaseEndpoint = new ResultDatabaseEndpoint(context, sessionFactory, registry, manager.getKpiDatabase());

        applicationStatisticsEndpoint = new ApplicationStatisticsEndpoint(context, sessionFactory, registry);
        batteryEndpoint = new BatteryEndpoint(context, sessionFactory, registry);
        technologyEndpoint = new TechnologyEndpoint(context, sessionFactory, registry);
        cellularNetworkEndpoint = new CellularNetworkEndpoint(context, sessionFactory, registry);
        coverageEndpoint = new CoverageEndpoint(context, sessionFactory, registry);
        dataPerformanceEndpoint = new DataPerformanceEndpoint(context, sessionFactory, registry);
        voiceEndpoint = new VoiceEndpoint(context, sessionFactory, registry);
        batteryLevelsEndpoint = new BatteryLevelsEndpoint(context, sessionFactory, registry);
        voiceInformationEndpoint = new VoiceInformationEndpoint(context, sessionFactory, registry);
        volumeResultsEndpoint = new VolumeResultsEndpoint(context, sessionFactory, registry);
        handsFreeEndpoint = new HandsFreeEndpoint(context, sessionFactory, registry);

    }

    /**
     * Uses explicit indices 0 to 14 on an empty list. Inserting or reordering an entry shifts
     * every later index, and the index getters would then throw ClassCastException.
     */
    private void registerEndpoints() {
        endpoints.add(0, new CoreApiEndpoint(context, sessionFactory, registry, foreground, notification));
        endpoints.add(1, new AgentInfoEndpoint(context, sessionFactory, registry));
        endpoints.add(2, new AgentSettingsEndpoint(context, sessionFactory, registry));
        endpoints.add(3, new DebugEndpoint(context, sessionFactory, registry));
        endpoints.add(4, new PreferencesEndpoint(context, sessionFactory, registry, new UserPreferences(context)));
        endpoints.add(5, new MessageEndpoint(context, sessionFactory, registry));
        endpoints.add(6, new ResultManagerEndpoint(context, sessionFactory, registry));
        endpoints.add(7, new SurveyEndpoint(context, sessionFactory, registry));
        endpoints.add(8, new TicketEndpoint(context, sessionFactory, registry));
        endpoints.add(9, new OnClickManagerEndpoint(context, sessionFactory, registry));
        endpoints.add(10, new PermissionManagerEndpoint(context, sessionFactory, registry));
        endpoints.add(11, new InstantDataEndpoint(context, sessionFactory, registry));
        endpoints.add(12, new AlertingEndpoint(context, sessionFactory, registry));
        endpoints.add(13, new DeviceInformationEndpoint(context, sessionFactory, registry));
        endpoints.add(14, new AgreementAIDL(context, sessionFactory, registry));
    }

    /**
     * Works only while TicketEndpoint stays at index 8; the other index getters depend on their
     * positions in the same way.
     */
    @NonNull
    TicketEndpoint getTicketEndpoint() {
        return (TicketEndpoint) endpoints.get(8);
    }

    @NonNull
    PreferencesEndpoint getPreferencesEndpoint() {
        return (PreferencesEndpoint) endpoints.get(4);
    }

    @NonNull
    public VoiceEndpoint getVoiceEndpoint() {
        return voiceEndpoint;
    }

    /**
     * Checks only the fifteen listed endpoints; the field endpoints are never consulted here.
     */
    boolean allAvailable() {
        for (BoundServiceConnector connector : endpoints)
            if (!connector.isAvailable()) return false;
        return true;
    }

    void start() {
        // Passes the hub itself as callback, so every bind result comes back to onConnected or
        // onDisconnected.
        bindAll(this);
    }

    @Override
    public void onConnected(@NonNull ContextHolder ctx) {
        // Synchronizes on the set shared with onDisconnected, so the add and the size test act as
        // one step. For example, when 14 of 15 names are present, the fifteenth connect brings the
        // size to 15 and fires onReady. A later connect from an already counted class leaves the
        // size at 15 and fires onReady again.
        synchronized (pendingModules) {
            pendingModules.add(ctx.getClass().getName());
            if (pendingModules.size() == endpoints.size()) {
                listener.onReady(this);
            }
        }
    }

    @NonNull
    AgentSettingsEndpoint getAgentSettingsEndpoint() {
        return (AgentSettingsEndpoint) endpoints.get(2);
    }

    public AgreementAIDL getAgreementEndpoint() {
        return (AgreementAIDL) endpoints.get(14);
    }

    @NonNull
    public BatteryLevelsEndpoint getBatteryLevelsEndpoint() {
        return batteryLevelsEndpoint;
    }

    @NonNull
    public AlertingEndpoint getAlertingEndpoint() {
        return (AlertingEndpoint) endpoints.get(12);
    }

    @NonNull
    public VoiceInformationEndpoint getVoiceInformationEndpoint() {
        return voiceInformationEndpoint;
    }

    @NonNull
    public VolumeResultsEndpoint getVolumeResultsEndpoint() {
        return volumeResultsEndpoint;
    }

    @NonNull
    public ApplicationStatisticsEndpoint getApplicationStatisticsEndpoint() {
        return applicationStatisticsEndpoint;
    }

    @NonNull
    public BatteryEndpoint getBatteryEndpoint() {
        return batteryEndpoint;
    }

    @NonNull
    public CellularNetworkEndpoint getCellularNetworkEndpoint() {
        return cellularNetworkEndpoint;
    }

    @NonNull
    CoreApiEndpoint getCoreEndpoint() {
        return (CoreApiEndpoint) endpoints.get(0);
    }

    @NonNull
    public CoverageEndpoint getCoverageEndpoint() {
        return coverageEndpoint;
    }

    @NonNull
    public DataPerformanceEndpoint getDataPerformanceEndpoint() {
        return dataPerformanceEndpoint;
    }

    @NonNull
    DebugEndpoint getDebugEndpoint() {
        return (DebugEndpoint) endpoints.get(3);
    }

    @NonNull
    public DeviceInformationEndpoint getDeviceInformationEndpoint() {
        return (DeviceInformationEndpoint) endpoints.get(13);
    }

    @NonNull
    public HandsFreeEndpoint getHandsFreeEndpoint() {
        return handsFreeEndpoint;
    }

    @NonNull
    public InstantDataEndpoint getInstantDataEndpoint() {
        return (InstantDataEndpoint) endpoints.get(11);
    }

    @NonNull
    MessageEndpoint getMessageEndpoint() {
        return (MessageEndpoint) endpoints.get(5);
    }

    @NonNull
    MessageDatabaseEndpoint getMessageDatabaseEndpoint() {
        return messageDatabaseEndpoint;
    }

    @NonNull
    OnClickManagerEndpoint getOnClickManagerEndpoint() {
        return (OnClickManagerEndpoint) endpoints.get(9);
    }

    @NonNull
    PermissionManagerEndpoint getPermissionManagerEndpoint() {
        return (PermissionManagerEndpoint) endpoints.get(10);
    }

    @NonNull
    ResultManagerEndpoint getResultManagerEndpoint() {
        return (ResultManagerEndpoint) endpoints.get(6);
    }

    @NonNull
    ResultDatabaseEndpoint getResultDatabaseEndpoint() {
        return resultDatabaseEndpoint;
    }

    @NonNull
    SurveyEndpoint getSurveyEndpoint() {
        return (SurveyEndpoint) endpoints.get(7);
    }

    @NonNull
    public TechnologyEndpoint getTechnologyEndpoint() {
        return technologyEndpoint;
    }

    @Override
    public void onDisconnected(@NonNull ContextHolder ctx) {
        synchronized (pendingModules) {
            // Fails only when the set is empty. With 15 connected, one disconnect leaves 14 and
            // reports nothing. A disconnect arriving while the set is already empty leaves it at 0
            // and still fires onFailed.
            pendingModules.remove(ctx.getClass().getName());
            if (pendingModules.size() == 0) {
                listener.onFailed(this, 1);
            }
        }
    }

    @NonNull
    AgentInfoEndpoint getAgentInfoEndpoint() {
        return (AgentInfoEndpoint) endpoints.get(1);
    }

    private void bindAll(@NonNull ConnectorCallback callback) {
        // A bind refused during this pass reports onFailed, whose retry comes back here; binding
        // again at once would be refused again, so that nested pass is skipped.
        if (binding) return;
        // Cleared in finally, so an exception thrown by one connector's bind cannot leave the flag
        // stuck true and block every later start.
        binding = true;
        try {
            for (BoundServiceConnector connector : endpoints) connector.bind(callback);
        } finally {
            binding = false;
        }
    }
}
