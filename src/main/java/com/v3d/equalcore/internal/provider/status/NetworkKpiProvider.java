/*
 * Tracks, per SIM slot, the device bearer and the data status, and turns raw radio and Wi-Fi
 * events into aggregate bearer and data-state events. The device bearer is WIFI when Wi-Fi reports
 * CONNECTED, otherwise the slot's radio technology. onEnable seeds both per-slot maps with UNKNOWN
 * for each SIM known at that moment and registers a NetworkEventListener with the
 * KpiProviderService, whose checks compare new readings only against slots already present in
 * those maps. Network parts are added to trackedParts when collection starts (isSupported,
 * isValidForCell), get an event on each radio bearer change, and are closed and removed when
 * collected (isReleasable, isValidForSlot). Technology parts are filled on demand with the current
 * device bearer through enrichKpi or transformKpi.
 */
package com.v3d.equalcore.internal.provider.status;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQDataStatus;
import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.BackgroundCriteria;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;
import com.v3d.equalcore.internal.kpi.part.EQNetworkKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQTechnologyKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.provider.KpiProviderCallback;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.KpiSlotValidator;
import com.v3d.equalcore.internal.provider.KpiTransformer;
import com.v3d.equalcore.internal.provider.events.EQAggregateBearerChanged;
import com.v3d.equalcore.internal.provider.events.EQAggregateDataStateChanged;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.events.EQRadioBearerChanged;
import com.v3d.equalcore.internal.provider.events.EQRadioDataStateChanged;
import com.v3d.equalcore.internal.provider.events.EQWiFiStatusChanged;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Ce provider permet de récupérer le Bearer de la cellule (2G/3G/4G) et le Bearer de l'appareil (ceux
 * cités précédemment + wifi).
 */
public class NetworkKpiProvider extends KpiProvider<BackgroundCriteria> implements KpiTransformer, KpiSlotValidator
{

	/**
	 * Technologie courante par index de slot SIM
	 */
	@NonNull
	private final HashMap<Integer, EQNetworkType> slotTechnologies = new HashMap<>();

	/**
	 * Etat data courant par index de slot SIM
	 */
    @NonNull
	private final HashMap<Integer, EQDataStatus> slotDataStatuses = new HashMap<>();

	/**
	 * Dispatcher d'events
	 */
    @NonNull
	private final KpiProviderService kpiManager;

	/**
	 * Parts réseau en cours de collecte (références faibles)
     */
	@NonNull
    private final WeakHashMap<EQNetworkKpiPart, Void> trackedParts = new WeakHashMap<>();

	/**
	 * Verrou des états par slot
	 */
    @NonNull
    private static final Object stateLock = new Object();

	/**
	 * Supplies the SIM list read at enable time and the preferred SIM whose slot index is used by
	 * the methods that receive no slot from the caller.
	 */
	@NonNull
    private final SimInformationWrapper simTracker;

	/**
	 * Référence vers le listener
	 */
    @Nullable
	private NetworkEventListener currentListener;

	/**
	 * Constructeur
	 * @param context : Context de l'application
	 * @param criteria : critère d'écoute
	 */
	public NetworkKpiProvider(@NonNull Context context, @NonNull BackgroundCriteria criteria, @NonNull KpiAnonymousFilter filter, @NonNull KernelManager kernel, @NonNull PermissionChecker checker,
							  @NonNull KpiProviderService.SnapshotCallback callback, @NonNull KpiProviderService kpiManager, @NonNull LocationClient client, @NonNull Looper serviceLooper)
	{
		super(context, criteria, kernel, checker, kpiManager, client, serviceLooper, callback, 1);
		// The anonymous filter is handed only to the SIM wrapper; the provider itself never uses
		// it afterwards.
		simTracker = new SimInformationWrapper(context, filter);
		this.kpiManager = kpiManager;
	}

	/**
	 * @see KpiProvider#getSupportedEvents()
	 */
	@Override
	public HashSet<EQKpiEvents> getSupportedEvents()
	{
		HashSet<EQKpiEvents> events = new HashSet<>();
		events.add(EQKpiEvents.AGGREGATE_BEARER_CHANGED);
		events.add(EQKpiEvents.AGGREGATE_DATA_STATE_CHANGED);
		return events;
	}

	/**
	 * @return Les KPI nécessaires à ce provider
	 */
	@Override
	public ArrayList<Class<? extends EQKpiInterface>> getDependencies()
	{
		ArrayList<Class<? extends EQKpiInterface>> dependencies = new ArrayList<>(1);
		dependencies.add(EQTechnologyKpiPart.class);
		dependencies.add(EQNetworkKpiPart.class);
		return dependencies;
	}


	/**
	 * @see KpiProvider#onEnable()
	 */
	@Override
	public void onEnable()
	{
		// Returns early when already running so the per-slot state is not reset to UNKNOWN and no
		// second listener is registered on top of the first.
		if (running.get())
		{
			EQLog.w("V3D-EQ-NETWORK", "Network service is already running");
			return;
		}
		if (isEnabledByConfig())
		{
			EQLog.v("V3D-EQ-NETWORK", "startProvider");
			// The SIM list is read once here; a SIM that shows up later has no map entry, so
			// checkNetworkType returns early for it and checkDataState skips it.
			List<SimIdentifier> simIdentifiers = simTracker.getSimIdentifiers();
			synchronized (stateLock)
			{
				for (SimIdentifier identifier : simIdentifiers)
				{
					// Seeding with UNKNOWN rather than a current reading means the first real
					// value seen for a slot counts as a change from UNKNOWN.
					slotTechnologies.put(identifier.getSlotIndex(), EQNetworkType.UNKNOWN);
					slotDataStatuses.put(identifier.getSlotIndex(), EQDataStatus.UNKNOWN);
				}
			}

			// The listener receives the same SIM list, so a Wi-Fi change is re-evaluated for
			// exactly the slots seeded above.
			currentListener = new NetworkEventListener(simIdentifiers, this);
			kpiManager.registerCallback(currentListener);
			// The running flag is set only after the listener is registered, and only on the
			// enabled path.
			running.set(true);
		}
		else
		{
			EQLog.i("V3D-EQ-NETWORK", "Service disabled");
		}
	}

	/**
	 * @see KpiProvider#onDisable()
	 */
	@Override
	public void onDisable()
	{
		EQLog.v("V3D-EQ-NETWORK", "onDestroy");
		// The listener is null if onEnable never got past the config check, so there is nothing to
		// unregister in that case.
		if (currentListener != null)
		{
			kpiManager.unregisterCallback(currentListener);
		}
		running.set(false);
		// Emptying the maps makes any listener event still in flight do nothing: checkNetworkType
		// returns on a missing entry and checkDataState requires a non-empty map.
		synchronized (stateLock)
		{
			slotTechnologies.clear();
			slotDataStatuses.clear();
		}
		// After this, collecting a part that was started before disable returns false from
		// collectNetworkKpi, because containsKey no longer finds it.
		synchronized (trackedParts)
		{
			trackedParts.clear();
		}
	}

	/**
	 * @see KpiProvider#isSupported(EQKpiInterface)
	 */
	@Override
	public boolean isSupported(EQKpiInterface baseKpiPart)
	{
		if (baseKpiPart instanceof EQNetworkKpiPart)
		{
			// When there is no preferred SIM, the slot index comes from SimIdentifier.empty.
			int slotIndex = simTracker.getPreferredSim().orElse(SimIdentifier.empty).getSlotIndex();
			// startNetworkCollection always returns true, so every network part is accepted here.
			return startNetworkCollection(slotIndex, (EQNetworkKpiPart) baseKpiPart);
		}
		return false;
	}

	/**
	 * @see KpiProvider#isReleasable(EQKpiInterface)
	 */
	@Override
	public boolean isReleasable(EQKpiInterface baseKpiPart)
	{
		if (baseKpiPart instanceof EQNetworkKpiPart)
		{
			// Same slot choice as isSupported, so start and collection of a part read the same SIM
			// when the preferred SIM has not changed in between.
			int slotIndex = simTracker.getPreferredSim().orElse(SimIdentifier.empty).getSlotIndex();
			// The result tells whether the part was tracked at collection time; see
			// collectNetworkKpi.
			return collectNetworkKpi(slotIndex, (EQNetworkKpiPart) baseKpiPart);
		}
		return false;
	}

	/**
	 * Renseigne le bearer de l'appareil dans un EQTechnologyKpiPart
	 * @see KpiProvider#enrichKpi(EQKpiInterface)
	 */
	@Override
	public EQKpiInterface enrichKpi(EQKpiInterface baseKpiPart)
	{
		if (!(baseKpiPart instanceof EQTechnologyKpiPart))
		{
			// Only technology parts can be enriched here; any other part type throws instead of
			// being passed through, unlike transformKpi.
			throw new UnsupportedOperationException();
		}
		return bindTechnologyPart((EQTechnologyKpiPart) baseKpiPart);
	}

	@NonNull
	private EQTechnologyKpiPart bindTechnologyPart(@NonNull EQTechnologyKpiPart enrich)
	{
		// Uses the preferred SIM's slot because enrichKpi receives no slot index.
		int slotIndex = simTracker.getPreferredSim().orElse(SimIdentifier.empty).getSlotIndex();
		return assignTechnologyBearer(slotIndex, enrich);
	}

	/**
	 * Démarre la collecte pour le slot donné
	 */
	@Override
	public boolean isValidForCell(int slotIndex, @NonNull EQKpiInterface baseKpiPart)
	{
		// Same start path as isSupported, but with the slot given by the caller instead of the
		// preferred SIM.
		if (baseKpiPart instanceof EQNetworkKpiPart)
		{
			return startNetworkCollection(slotIndex, (EQNetworkKpiPart) baseKpiPart);
		}
		return false;
	}

	private EQNetworkType getRadioTechnology(int cellIndex)
	{
		// Without ACCESS_NETWORK_STATE no radio read is attempted and the result is UNKNOWN.
		if (!permissionChecker.hasPermission("android.permission.ACCESS_NETWORK_STATE"))
		{
			return EQNetworkType.UNKNOWN;
		}

		// A fresh radio part is filled for the slot by the service each time; nothing is cached
		// here.
		return kpiManager.fillKpiForSlot(cellIndex, new EQRadioKpiPart()).getTechnology();
	}


	/**
	 * Démarre le suivi d'une part réseau
	 */
	private boolean startNetworkCollection(int cellIndex, @NonNull EQNetworkKpiPart toTrack)
	{
		EQLog.d("V3D-EQ-NETWORK", "start collecting Network KPI");
		synchronized (trackedParts)
		{
			// The value is unused: the WeakHashMap acts as a weak set, so a part its owner drops
			// leaves tracking without ever being collected.
			trackedParts.put(toTrack, null);
			// The opening event is the pair (radio technology, device bearer); with Wi-Fi
			// connected it is (radio technology, WIFI), and without the permission it is (UNKNOWN,
			// UNKNOWN).
			toTrack.addEvent(getRadioTechnology(cellIndex), getBearerType(cellIndex));
			return true;
		}
	}



	@Override
	public boolean isValidForSlot(int slotIndex, @NonNull EQKpiInterface baseKpiPart)
	{
		// Collects for the slot given by the caller; the result has the same meaning as for
		// isReleasable.
		if (baseKpiPart instanceof EQNetworkKpiPart)
		{
			return collectNetworkKpi(slotIndex, (EQNetworkKpiPart) baseKpiPart);
		}
		return false;
	}



	private boolean collectNetworkKpi(int cellIndex, @NonNull EQNetworkKpiPart toSnapshot)
	{
		// Add, compute and remove all run under the trackedParts lock, so notifyBearerChanged,
		// which takes the same lock, cannot append an event after the closing one.
		synchronized (trackedParts)
		{
			// A closing event with the current values is added even to a part that was never
			// tracked, so its time values always cover the collection moment.
			toSnapshot.addEvent(getRadioTechnology(cellIndex), getBearerType(cellIndex));
			toSnapshot.computeTimeValues();
			// containsKey is read before removing because remove would return the stored value,
			// which is always null here and so cannot show whether the part was present.
			boolean tracked = trackedParts.containsKey(toSnapshot);
			trackedParts.remove(toSnapshot);
			return tracked;
		}
	}



	/**
	 * Ajoute l'event de bearer à toutes les parts suivies
	 * @param bearerType
	 * @param status
	 */
	private void notifyBearerChanged(EQNetworkType bearerType, EQNetworkType status)
	{
		EQLog.d("V3D-EQ-NETWORK", "Bearer=" + bearerType.getLabel() + ", pTechno=" + status.getLabel() + ", mNetworkInformationList size=" + trackedParts.size());
		synchronized (trackedParts)
		{
			// Each tracked part receives the pair (radio technology from the event, device bearer
			// from the snapshot), the same order that startNetworkCollection uses.
			for (Map.Entry<EQNetworkKpiPart, Void> networkKpi : trackedParts.entrySet())
			{
				EQNetworkKpiPart part = networkKpi.getKey();
				if (part != null)
				{
					part.addEvent(bearerType, status);
				}
			}
		}
	}

	/**
	 * @return le bearer de l'appareil (WIFI ou techno radio)
	 */
	@NonNull
	private EQNetworkType getBearerType(int cellIndex)
	{
		// Without the permission neither Wi-Fi nor radio state is read and the bearer is UNKNOWN.
		if (!permissionChecker.hasPermission("android.permission.ACCESS_NETWORK_STATE"))
		{
			return EQNetworkType.UNKNOWN;
		}

		// le résultat est le réseau WIFI
		if (kpiManager.fillKpi(new EQWiFiKpiPart()).getStatus() == EQWiFiStatus.CONNECTED)
		{
			return EQNetworkType.WIFI;
		}
		else
		{
			// Any Wi-Fi status other than CONNECTED falls back to the slot's radio technology.
			return kpiManager.fillKpiForSlot(cellIndex, new EQRadioKpiPart()).getTechnology();
		}
	}

	/**
	 * Applies the same rule as getBearerType but prefers values from the event: only a null
	 * argument triggers a fresh read. For example, a WIFI_STATUS_CHANGED event with CONNECTED
	 * yields WIFI with no radio read, while a given dataBearer is ignored whenever Wi-Fi is
	 * connected.
	 */
	@NonNull
	private EQNetworkType resolveNetworkType(
			int slotIndex,
			@Nullable EQWiFiStatus wiFiStatus,
			@Nullable EQNetworkType dataBearer)
	{
		// The permission check comes first, so without it the result is UNKNOWN even when the
		// event carried values.
		if (!permissionChecker.hasPermission("android.permission.ACCESS_NETWORK_STATE"))
		{
			return EQNetworkType.UNKNOWN;
		}

		wiFiStatus = wiFiStatus != null ? wiFiStatus : kpiManager.fillKpi(new EQWiFiKpiPart()).getStatus();
		// le réseau est le WIFI selon nous
		if (wiFiStatus == EQWiFiStatus.CONNECTED)
		{
			return EQNetworkType.WIFI;
		}
		else
		{
			dataBearer = dataBearer != null ? dataBearer : kpiManager.fillKpiForSlot(slotIndex, new EQRadioKpiPart()).getTechnology();
			return dataBearer;
		}
	}

	/**
	 * Treats a connected Wi-Fi as data CONNECTED for every slot whatever its radio data state;
	 * otherwise the given data status is used, or the slot's radio data status is read when none
	 * is given.
	 */
	@NonNull
	private EQDataStatus resolveDataStatus(int slotIndex, @Nullable EQWiFiStatus wiFiStatus, @Nullable EQDataStatus dataStatus)
	{
		if (!permissionChecker.hasPermission("android.permission.ACCESS_NETWORK_STATE"))
		{
			return EQDataStatus.UNKNOWN;
		}
		wiFiStatus = wiFiStatus != null ? wiFiStatus : kpiManager.fillKpi(new EQWiFiKpiPart()).getStatus();
		// le réseau est le WIFI selon nous
		if (wiFiStatus == EQWiFiStatus.CONNECTED)
		{
			return EQDataStatus.CONNECTED;
		}
		else
		{
			dataStatus = dataStatus != null ? dataStatus : kpiManager.fillKpiForSlot(slotIndex, new EQRadioKpiPart()).getDataStatus();
			return dataStatus;
		}
	}

	/**
	 * @see KpiTransformer#transformKpi(int, EQKpiInterface)
	 */
	@Override
	@NonNull
	public EQKpiInterface transformKpi(int cellIndex, @NonNull EQKpiInterface baseKpiPart)
	{
		// The slot comes from the caller rather than the preferred SIM, and unsupported parts are
		// returned unchanged instead of throwing as enrichKpi does.
		if (baseKpiPart instanceof EQTechnologyKpiPart)
		{
			return assignTechnologyBearer(cellIndex, (EQTechnologyKpiPart) baseKpiPart);
		}
		return baseKpiPart;
	}

	@NonNull
	private EQTechnologyKpiPart assignTechnologyBearer(int cellIndex, @NonNull EQTechnologyKpiPart enrich)
	{
		// Overwrites the bearer with a fresh reading each time, so repeated calls reflect the
		// state at the moment of the call.
		enrich.setTechnologyBearer(getBearerType(cellIndex));
		return enrich;
	}

	/**
	 * Dispatche les events de connectivité (Bearer, datastate, datatech,...)
	 */
	private static class NetworkEventListener implements KpiProviderCallback
	{

		/**
		 * Référence vers le provider
		 */
		private WeakReference<NetworkKpiProvider> networkRef;

		/**
		 * SIM list taken at enable time; Wi-Fi changes are replayed for each of these identifiers.
		 */
		@NonNull
		private List<SimIdentifier> identifiers;

		/**
		 * Constructeur
		 */
		NetworkEventListener(@NonNull List<SimIdentifier> identifiers, @NonNull NetworkKpiProvider provider)
		{
			// The provider is held weakly so the registration with the service does not keep it
			// alive; each handler skips its provider work once the reference is cleared.
			this.networkRef = new WeakReference<>(provider);
			this.identifiers = identifiers;
		}

		/**
		 * Before the switch, bearerType is taken from the device bearer in CurrentValue's
		 * technology info; only the radio bearer case uses it.
		 */
		@Override
		public void onKpiEvent(EQKpiEvents id, long pTimestamp, boolean pSync, EQKpiEventInterface pEvent, EQSnapshotKpi CurrentValue)
		{
			EQLog.v("V3D-EQ-NETWORK", "onEvent(" + id + ")");
			// Récupération de l'information de Bearer (2G/3G/4G) à partir du snapchot courant
			EQNetworkType bearerType = CurrentValue.getTechnologyInfo().getTechnologyBearer();
			switch (id)
			{
				// A radio bearer change updates the tracked parts first and then checks the
				// aggregate bearer for the event's SIM alone, using the Wi-Fi status from the
				// snapshot.
				case RADIO_BEARER_CHANGED:
					if (pEvent instanceof EQRadioBearerChanged)
					{
						// Récupération de la référence vers le provider pour notifier les parts suivies
						NetworkKpiProvider networkKpiProvider = this.networkRef.get();
						EQRadioBearerChanged bearer = (EQRadioBearerChanged) pEvent;
                        EQNetworkType techno = bearer.getNetworkType();
						// Mise à jour de la techno pour toutes les parts suivies
						if (networkKpiProvider != null)
						{
							networkKpiProvider.notifyBearerChanged(techno, bearerType);
						}
                        EQWiFiStatus wiFiStatus = CurrentValue.getWiFiInfo().getStatus();
						// Passing the event's technology avoids a radio read, though
						// resolveNetworkType still returns WIFI if the snapshot says Wi-Fi is
						// connected.
						checkNetworkType(bearer.getSimIdentifier(), wiFiStatus, techno, pTimestamp);
					}
					break;
				// Wi-Fi affects every slot's bearer and data status, so both checks run for each
				// seeded SIM with the new Wi-Fi state.
				case WIFI_STATUS_CHANGED:
					if (pEvent instanceof EQWiFiStatusChanged)
					{
						EQWiFiStatusChanged wifiStatus = (EQWiFiStatusChanged) pEvent;
						for (SimIdentifier identifier : identifiers)
						{
							// Le null déclenche une lecture de l'état courant
							checkNetworkType(identifier, wifiStatus.getState(), null, pTimestamp);
							checkDataState(identifier, wifiStatus.getState(), null, pTimestamp);
						}
					}
					break;
				// A data-state change is checked only for the event's SIM, using the event's data
				// state and the snapshot's Wi-Fi status.
				case RADIO_DATA_STATE_CHANGED:
					if (pEvent instanceof EQRadioDataStateChanged)
					{
						EQRadioDataStateChanged dataStateChanged = (EQRadioDataStateChanged) pEvent;
						checkDataState(dataStateChanged.getSimIdentifier(), CurrentValue.getWiFiInfo().getStatus(), dataStateChanged.getDataState(), pTimestamp);
					}
					break;
				// Reached for any event id outside the three listed in getEvents; it is only
				// logged.
				default:
					EQLog.v("V3D-EQ-NETWORK", "Event ID " + id + " is not use for this provider");
					break;
			}
		}

		@Override
		@NonNull
		public HashSet<EQKpiEvents> getEvents()
		{
			// These three raw events are what the listener consumes; the provider's own outputs
			// are the two aggregate events in getSupportedEvents.
			HashSet<EQKpiEvents> events = new HashSet<>(3);
			events.add(EQKpiEvents.RADIO_BEARER_CHANGED);
			events.add(EQKpiEvents.RADIO_DATA_STATE_CHANGED);
			events.add(EQKpiEvents.WIFI_STATUS_CHANGED);
			return events;
		}

		@Override
		public String getIdentifier()
		{
			return "NETWORK";
		}

		/**
		 * Verifie que le nouveau type de reseau est different de l'ancien type et envoie le nouveau type si la génération change
		 */
		private void checkNetworkType(
				@NonNull SimIdentifier identifier,
				@Nullable EQWiFiStatus wiFiStatus,
				@Nullable EQNetworkType dataBearer,
				long pTimestamp)
		{
			int slotIndex = identifier.getSlotIndex();
			EQLog.i("V3D-EQ-NETWORK", "checkNetwork()");
			// Resolving, comparing and storing happen under the static stateLock, so two
			// concurrent events for the same slot cannot both see the old value and both dispatch.
			synchronized (stateLock)
            {
                NetworkKpiProvider provider = this.networkRef.get();
                if (provider == null)
                {
                    return;
                }

                HashMap<Integer, EQNetworkType> currentNetworks = provider.slotTechnologies;
                EQNetworkType newNetwork = provider.resolveNetworkType(slotIndex, wiFiStatus, dataBearer);
                EQNetworkType oldNetwork = currentNetworks.get(slotIndex);
                EQLog.i("V3D-EQ-NETWORK", "New network: " + newNetwork + ", old network: " + oldNetwork);
                // A slot that was not seeded at enable time, or was cleared by onDisable, is
                // ignored and nothing is stored for it.
                if (oldNetwork == null)
                {
                    return;
                }
                if (newNetwork != oldNetwork)
                {
                    // A change within the same generation only updates the stored value; an
                    // aggregate bearer event is dispatched only when getGeneration() differs
                    // between old and new.
                    if (newNetwork.getGeneration() != oldNetwork.getGeneration())
                    {
                        EQKpiBuilder builder = EQKpiBuilder.getInstance();
                        // The event carries a snapshot filled for the event's slot through the
                        // shared EQKpiBuilder and the provider's service.
                        EQSnapshotKpi snapshot = builder.fillSnapshotForSlot(new EQSnapshotKpi(), identifier.getSlotIndex(), provider.kpiManager);
                        provider.dispatchEvent(
                                EQKpiEvents.AGGREGATE_BEARER_CHANGED,
                                new EQAggregateBearerChanged(identifier, newNetwork),
                                pTimestamp, snapshot);
                    }
                    // Stored after any dispatch, and for every change, so the next comparison uses
                    // the newest type even when no event was sent.
                    currentNetworks.put(slotIndex, newNetwork);
                }
            }
		}

		private void checkDataState(
				@NonNull SimIdentifier identifier,
				@Nullable EQWiFiStatus wiFiStatus,
				@Nullable EQDataStatus dataStatus,
				long pTimestamp)
		{
			EQLog.i("V3D-EQ-NETWORK", "checkDataState()");
			int slotIndex = identifier.getSlotIndex();
			// Same lock as checkNetworkType, so both per-slot maps are read and written under one
			// monitor.
			synchronized (stateLock)
            {
                NetworkKpiProvider provider = this.networkRef.get();
                if (provider == null)
                {
                    return;
                }
                EQDataStatus newState = provider.resolveDataStatus(slotIndex, wiFiStatus, dataStatus);

                HashMap<Integer, EQDataStatus> currentStates = provider.slotDataStatuses;
                // The map is empty after onDisable, which stops everything here; the per-slot null
                // check below then excludes slots that were never seeded.
                if (currentStates.size() > 0)
                {
                    EQLog.i("V3D-EQ-NETWORK", "[" + slotIndex + "] New dataState: " + newState + " old dataState: " + currentStates.get(slotIndex));
                    if (currentStates.get(slotIndex) != null)
                    {
                        if (newState != currentStates.get(slotIndex))
                        {
                            // Unlike checkNetworkType, every change of data status is both stored
                            // and dispatched, and it is stored before the dispatch.
                            currentStates.put(slotIndex, newState);
                            EQSnapshotKpi snapshot = EQKpiBuilder.getInstance().fillSnapshotForSlot(new EQSnapshotKpi(), slotIndex, provider.kpiManager);
                            provider.dispatchEvent(
                                    EQKpiEvents.AGGREGATE_DATA_STATE_CHANGED,
                                    new EQAggregateDataStateChanged(identifier, newState),
                                    pTimestamp, snapshot);
                        }
                    }
                }

            }
		}


	}

}
