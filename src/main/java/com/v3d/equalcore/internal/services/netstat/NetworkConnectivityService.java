/*
 * Follows network-state changes per SIM slot and emits one netstat KPI each time a slot's state
 * ends. Sessions live in a list indexed by slot number, and null means the slot has no open
 * session. start restores that list from a JSON file and subscribes to radio events; onKpiEvent
 * opens, refines or closes sessions and saves the whole list after each change; stop finalizes
 * every session and deletes the file. A closed session's KPI is not sent at once: a location
 * request first fills its GPS and activity parts, then dispatches it when the request finishes.
 */
package com.v3d.equalcore.internal.services.netstat;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.location.LocationInformation;
import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.location.client.LocationRequest;
import com.v3d.android.library.location.gls.activity.ActivityInformation;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQSimStatus;
import com.v3d.equalcore.internal.kpi.base.EQNetstatKpi;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.part.EQActivityKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderCallback;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.provider.mapping.activity.ActivityMapper;
import com.v3d.equalcore.internal.provider.mapping.location.GpsKpiMapper;
import com.v3d.equalcore.internal.provider.mapping.location.GpsRequestHelper;
import com.v3d.equalcore.internal.scenario.criteria.GpsCriteria;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.utils.ListUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class NetworkConnectivityService extends BaseManager<GpsCriteria> implements KpiProviderCallback {

	private static final String TAG = "V3D-EQ-NETSTAT-SLM";

	private static final GpsKpiMapper gpsUpdater = new GpsKpiMapper();

	private static final ActivityMapper activityUpdater = new ActivityMapper();

	/**
	 * One entry per SIM slot, at the index of its slot number; null entries are slots without an
	 * open session. Filled by start, written back by onKpiEvent and cleared by stop.
	 */
	@NonNull
	private final ArrayList<NetworkConnectivitySession> sessions = new ArrayList<>();

	@NonNull
	private final KpiProviderService eventProvider;
	/**
	 * Keeps sessions across restarts. It is saved after each session update and deleted on stop or
	 * when a restore fails.
	 */
	@NonNull
	private final JsonFileStore<PersistedSessions> persistence;
	@NonNull
	private final SessionValidator sessionValidator;
    @NonNull
    private final SessionFinalizer sessionFinalizer;
    @NonNull
    private final SimInformationWrapper simProvider;
	/**
	 * The client and looper are only used to build and run the location requests that enrich
	 * closed-session KPIs.
	 */
	@NonNull
	private final LocationClient locationClient;
	@NonNull
	private final Looper looper;


    /**
     * Uses a fixed file name in the files directory and builds its own validator and finalizer
     * from the provider.
     */
    public NetworkConnectivityService(@NonNull Context context, @NonNull GpsCriteria config, @NonNull KpiProviderService service, @NonNull LocationClient locationClient, @NonNull SimInformationWrapper simProvider, @NonNull Looper looper) {
		this(context, service, locationClient, config, new JsonFileStore<PersistedSessions>(context, "NetworkConnectivityMultiState.log"), new SessionValidator(service), new SessionFinalizer(), simProvider, looper);
	}

    /**
     * Extras attached to each KPI dispatched from a location request, flagging it as a result;
     * SessionFinalizer builds the same bundle.
     */
    @NonNull
    private Bundle generateBundle(){
        Bundle b = new Bundle();
        b.putSerializable("isResult", true);
        return b;
    }

    /**
     * The list size comes from the preferred subscription id, with a minimum of one: null or 0
     * gives one entry, and 2 gives two. Every entry is null, so each slot waits for its first
     * netstat change.
     */
    @NonNull
    private List<NetworkConnectivitySession> createEmptySessionList(){
        ArrayList<NetworkConnectivitySession> list = new ArrayList<>();

        Integer simIndex = simProvider.getPreferredSubscriptionId();
        int size = (simIndex != null) ? simIndex : 0;
        // Add a minimum of one sims
        size = Math.max(1, size);

        for (int i = 0; i < size; i++) {
            list.add(i, null);
        }

        EQLog.v(TAG, "initListWithEmptySession(size:"+list.size()+")");
        return list;
    }

    /**
     * A persisted session that is no longer current is finalized right away and its slot set to
     * null, which keeps each later session at its slot index. An absent, unreadable or empty store
     * falls back to createEmptySessionList.
     */
    @NonNull
    @VisibleForTesting
    List<NetworkConnectivitySession> startInternal(){
        EQLog.v(TAG, "restoreSessions()");

        try {

            PersistedSessions persistedSessions = persistence.load(PersistedSessions.class);

            if (persistedSessions != null){
                ArrayList<NetworkConnectivitySession> sessions = new ArrayList<>();
                for (NetworkConnectivitySession session: persistedSessions.getSessions()) {
                    if (!sessionValidator.isSessionCurrent(session)){
                        sessionFinalizer.finalizeSession(session,eventProvider.getDeviceInfo());
                        sessions.add(null);
                    } else {
                        sessions.add(session);
                    }
                }

                if (!sessions.isEmpty()){
                    EQLog.v(TAG, "restore " + sessions.size());
                    return sessions;
                }
            }

        } catch (Exception e) {
            // Reached by exceptions from validating or finalizing, since load itself returns null
            // on failure; the file is dropped so the next start does not meet the same data.
            EQLog.i(TAG, "Failed to reload persisted state (" + e.getMessage() + ")");
            persistence.deleteFile();
        }

        return createEmptySessionList();// nothing restored: start with empty sessions
    }

	@Override
    protected void start() {

        GpsCriteria config = this.getConfig();

        // Only an active configuration restores sessions and calls updateProviders; an inactive
        // one leaves the list empty.
        if (config.isActive()) {
            this.addSessions(startInternal());
            this.eventProvider.updateProviders(this);
        }


    }

    @Override
    protected void stop(EQKpiEvents eid) {

		EQLog.v(TAG, "stop()");

        GpsCriteria config = this.getConfig();

        if (config.isActive()) {
			this.eventProvider.notifyProviders(this);
        }

        // Sessions are finalized whether or not the config is active, and eid, which may be null,
        // is stamped on each KPI.
        this.sessionFinalizer.finalizeAll(sessions,eid, eventProvider.getDeviceInfo());
        // Removing the file stops the next start from restoring sessions that were just sent.
        persistence.deleteFile();

        sessions.clear();

    }


    @VisibleForTesting
	NetworkConnectivityService(@NonNull Context context, @NonNull KpiProviderService provider, @NonNull LocationClient client, @NonNull GpsCriteria config, @NonNull JsonFileStore<PersistedSessions> persistence, @NonNull SessionValidator sessionValidator, @NonNull SessionFinalizer sessionFinalizer, @NonNull SimInformationWrapper simProvider, @NonNull Looper looper) {
        super(context, config);
		this.eventProvider = provider;
		this.persistence = persistence;
		this.sessionValidator = sessionValidator;
		this.sessionFinalizer = sessionFinalizer;
		this.simProvider = simProvider;
        this.locationClient = client;
        this.looper = looper;
    }

	@VisibleForTesting
	void addSessions(@NonNull List<NetworkConnectivitySession> sessions){
    	this.sessions.addAll(sessions);
	}

    /**
     * Builds a new set on each call, holding the two event types that onKpiEvent handles.
     */
    @Override
    @NonNull
    public HashSet<EQKpiEvents> getEvents() {
        return new HashSet<EQKpiEvents>() {{
            add(EQKpiEvents.RADIO_NETSTAT_CHANGED);
            add(EQKpiEvents.RADIO_LOCATION_CHANGED);
        }};
    }

    /**
     * Events with no slot number, with a negative slot, or with a SIM that is not READY are
     * dropped before any session is touched.
     */
    @Override
    public void onKpiEvent(EQKpiEvents eventType, long timestamp, boolean isError, EQKpiEventInterface data, EQSnapshotKpi location) {
        EQLog.v(TAG, "Receive event " + eventType + " with data " + data +" at "+ timestamp);

        EQSimKpiPart simInfo = location.getSimInfo();

        if (simInfo == null || simInfo.getSlotNumber() == null) {
            EQLog.i(TAG, "simIdentifier is null");
            return;
        }
        int simIndex = simInfo.getSlotNumber();
        EQSimStatus status = simInfo.getProtoStatus();
        EQLog.d(TAG, eventType+" at sim slot "+simIndex+" with status "+status);

        if (simIndex < 0 || status != EQSimStatus.READY) {
            return;
        }

        NetworkConnectivitySession session = ListUtils.get(sessions, simIndex);

        switch (eventType) {
            case RADIO_NETSTAT_CHANGED:
            	session = handleNetstatChange(session, getConfig().getCount(), location);
                break;
            // A location change only refines an existing session, so a slot still at null stays
            // null until a netstat change opens one.
            case RADIO_LOCATION_CHANGED:
                if (session != null) {
                    session = updateLocationSeen(session, location.getRadioInfo());
                }
                break;
            default:
        }

        // Written back even when null, so the slot's entry always holds the latest result.
        ListUtils.put(sessions, simIndex, session);

        if (session != null) {
            // The snapshot becomes the session's last updated location, which SessionFinalizer
            // uses as the closing snapshot. After that the whole list, null entries included, is
            // saved.
            session.update(location);
            EQLog.i(TAG, "Session update with last snapshot");
            try {
                persistence.save(new PersistedSessions(sessions));
            } catch (IOException e) {
               EQLog.i(TAG, "Failed to persist current state (" + e + ")");
            }
        } else {
            EQLog.i(TAG, "Network connectivity session of sim slot index " + simIndex + " is null");
        }
    }

	/**
	 * Returns the session to keep for the slot. With no session, it opens one from the event: the
	 * event's radio becomes the last location seen and, only when under coverage, also the last
	 * location under coverage. If the session's last seen net state equals the event's, the
	 * session is returned unchanged. Otherwise the old session is closed into a KPI, a location
	 * request is started to enrich and dispatch that KPI, and a new session opens, carrying over
	 * the old last under-coverage radio.
	 */
	@NonNull
	@VisibleForTesting
	NetworkConnectivitySession handleNetstatChange(@Nullable NetworkConnectivitySession session, int campaignId, @NonNull EQSnapshotKpi event) {

		EQRadioKpiPart beginRadio = event.getRadioInfo();

		if (session == null){

			// no session yet: keep the radio as last coverage only when under coverage
			if (beginRadio.isUnderCoverage()){
				session = new NetworkConnectivitySession(campaignId, event, beginRadio, beginRadio);
			}else{
				session = new NetworkConnectivitySession(campaignId, event, null ,beginRadio);
			}



		}else {

			EQLog.i(TAG, event.getTimeStamp() - session.getTimestamp() + " in milliseconds between session time start and event time.");

			EQRadioKpiPart lastSeen = session.getLastLocationSeen();

			// do nothing if network state is kept
			if (beginRadio.getNetState() == lastSeen.getNetState()) {
				return session;
			}

			// The event's snapshot ends the old session: its timestamp sets the session time and
			// its radio becomes the end radio.
			EQNetstatKpi endSession = session.generateKpi(event);

			EQLog.v(TAG,
					"onNetstatChange(" +
							"session ID: " + endSession.getSessionId() +
							", Sim slot: " + endSession.getSimInfos().getSlotNumber() +
							", Network status (Begin): " + endSession.getRadioBegin().getNetworkStatus() +
							", Network status (end): " + endSession.getRadioEnd().getNetworkStatus() +
							", session time: " + endSession.getNetstatKpiPart().getSessionTime() + " s" +
							")"
			);

			LocationRequest request = createLocationRequest(endSession);

			// The KPI is dispatched later, from the request's onRequestFinished callback, not
			// here.
			locationClient.addRequest(request);

			// create new session with the last one with coverage
			// getLastLocationUnderCoverage() can be null
			session = new NetworkConnectivitySession(campaignId, event, session.getLastLocationUnderCoverage(), beginRadio);
		}

		return session;
	}

	/**
	 * Builds a request from the GPS config and looper whose callbacks change the given KPI.
	 * Activity and GPS parts are filled in only when the KPI already carries them. The KPI is
	 * dispatched once the request finishes, with whatever it holds by then.
	 */
	@NonNull
	LocationRequest createLocationRequest(@NonNull final EQNetstatKpi kpi) {
        System.out.println("getLocationRequest(" + kpi + ")");

		return GpsRequestHelper.createRequest(locationClient, getConfig().getGpsConfig(), looper, new LocationRequest.Callback() {

			@Override
			public void onNewActivityInformation(@NonNull ActivityInformation activity) {
				super.onNewActivityInformation(activity);

				EQActivityKpiPart activityPart = kpi.getActivity();
				if (activityPart != null) {
					kpi.setActivity(activityUpdater.populate(activityPart,activity));
				}
			}

			@Override
			public void onNewLocationInformation(@Nullable LocationInformation location, @Nullable LocationInformation lastLocation) {
				EQGpsKpiPart gpsPart = kpi.getGpsInfos();
				if (gpsPart != null) {
					// The GPS part is filled from lastLocation, not from location.
					kpi.setGpsInfos(gpsUpdater.fillGpsPart(gpsPart,lastLocation));
				}
			}

			@Override
			public void onRequestFinished(@NonNull LocationRequest request, @Nullable LocationInformation lastLocation, @Nullable ActivityInformation lastActivity) {
				KpiDispatcher.finalizeTask(new ResultEnvelope(kpi,generateBundle()),eventProvider.getDeviceInfo());
			}
		});
	}

	/**
	 * Radio info with a missing or non-positive LAC or CID is ignored, so for example LAC 0 leaves
	 * the session unchanged. A valid radio always becomes the last location seen, and also the
	 * last location under coverage when it is under coverage. The session is changed in place and
	 * returned.
	 */
	@NonNull
	@VisibleForTesting
    NetworkConnectivitySession updateLocationSeen(@NonNull NetworkConnectivitySession session, @NonNull EQRadioKpiPart radioInfo) {
		// do not take location if invalid
		if (radioInfo.getProtoLac() == null || radioInfo.getProtoLac() <= 0 || radioInfo.getProtoCid() == null || radioInfo.getProtoCid() <= 0) {
			return session;
		}

		session.updateLastLocationSeen(radioInfo);

		if (radioInfo.isUnderCoverage()) {
			session.updateLastLocationUnderCoverage(radioInfo);
		}

		return session;
	}

    @Override
    @Nullable
    public String getIdentifier() {
        return "NetworkConnectivityConfig";
    }

    @Override
    public String getName() {
        return "NetworkConnectivityConfig";
    }

}
