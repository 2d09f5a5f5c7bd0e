/*
 * Turns roaming protection on while the device roams and roaming mode is OFF, and drops it back to
 * required once it is on the home network. start restores the stored status, may activate at once,
 * and in OFF mode subscribes to telephony service-state changes and to local netstat broadcasts.
 * Both sources go through applyProtectionState, which maps the network status to 0, 1 or 2 and
 * asks protectionManager before each change. setProtectionStatus writes every status change to
 * shared preferences, and stop resets an active protection to required. On dual-SIM devices only
 * the SIM returned by getSimByMcc counts for roaming checks and netstat events.
 */
package com.v3d.equalcore.internal.guard.rules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.internal.config.guard.GuardAlertListener;
import com.v3d.equalcore.internal.manager.guard.settings.model.RoamingSettings;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.provider.impl.wifi.WifiStatusReader;
import com.v3d.equalcore.internal.utils.EnumConverter;
import com.v3d.equalcore.internal.utils.telephony.proxy.TelephonyProxy;
import com.v3d.equalcore.internal.utils.telephony.proxy.TelephonyProxyFactory;

import java.util.List;

/**
 * @hide
 */
public class RoamingRule extends BaseProvider<RoamingSettings> {

	/**
	 * Gates both callbacks so events arriving after stop are ignored. It is set true at the end of
	 * start, and stop returns early while it is false.
	 */
	private boolean monitoring = false;

	/**
	 * Both listener objects are recreated on every start, so stop detaches the instances from the
	 * most recent start.
	 */
	private ServiceStateListener serviceStateListener;
	private NetstatReceiver netstatReceiver;

	private SharedPreferences prefs;
	// 0: activated, 1: required, 2: deactivated
	private int protectionStatus;
	@NonNull
	private final LocalBroadcastManager localBroadcastManager;
	@Nullable
	private TelephonyManager telephonyManager;
	@Nullable
	private TelephonyProxy simRoamingMap;
	@NonNull
	private SimInformationWrapper simProvider;

	/**
	 * CONSTRUCTOR
	 * @param ctx Context
	 * @param listener GuardAlertListener
	 * @param initialConfig configuration
	 */
	public RoamingRule(@NonNull Context ctx, @NonNull GuardAlertListener listener,
					   @NonNull RoamingSettings initialConfig,
					   @NonNull KpiAnonymousFilter anonymousFilter) {
		// Starts at 2 (deactivated), but start replaces it with the stored value, which defaults
		// to 1 (required).
		this(
				ctx,
				listener,
				initialConfig,
				anonymousFilter,
				ctx.getSharedPreferences("com.v3d.equalcore.ROAMING_PROTECTION", Context.MODE_PRIVATE),
				2,
				LocalBroadcastManager.getInstance(ctx),
				(TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)
		);
	}

	@VisibleForTesting
	RoamingRule(@NonNull Context ctx, @NonNull GuardAlertListener listener,
				@NonNull RoamingSettings initialConfig,
				@NonNull KpiAnonymousFilter anonymousFilter,
				@NonNull SharedPreferences prefs,
				int initialProtectionState,
				@NonNull LocalBroadcastManager localBroadcastManager,
				@Nullable TelephonyManager tm) {
		super(ctx, listener, initialConfig);
		this.prefs = prefs;
		this.protectionStatus = initialProtectionState;
		this.localBroadcastManager = localBroadcastManager;
		this.telephonyManager = tm;
		this.simProvider = new SimInformationWrapper(ctx, anonymousFilter);
	}

	@Override
	public int start() {
		EQLog.v("V3D-EQ-GUARD-ENGINE", "start Roaming Rule");
		TelephonyManager telephonyManager = getTelephonyManager();

		//Init Listener
		serviceStateListener = new ServiceStateListener();
		netstatReceiver = new NetstatReceiver();

		//Init state
		protectionStatus = prefs.getInt("com.v3d.equalcore.ROAMING_PROTECTION_STATUS", 1);

		// Without a telephony manager no listener is registered and nothing is activated, yet
		// monitoring still becomes true and the stored status is returned.
		if (telephonyManager != null) {
			// Only OFF mode subscribes to events. In WIFI_ONLY or ON mode, any earlier
			// subscription is removed and no event drives the status.
			if (getSettings().getRoamingMode() == RoamingMode.OFF) {
				//Protection required if already roaming
				if (protectionStatus == 1 && isNetworkRoaming()) {
					activateProtection();
				}

				// The listener is registered after the immediate check, so it covers later changes
				// while start has already handled the current roaming state.
				telephonyManager.listen(serviceStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
				localBroadcastManager.registerReceiver(netstatReceiver,new IntentFilter("com.v3d.equalcore.radio.ACTION_NETSTAT_VALUE"));
			} else {
				telephonyManager.listen(serviceStateListener, PhoneStateListener.LISTEN_NONE);
				localBroadcastManager.unregisterReceiver(netstatReceiver);
			}
		}

		monitoring = true;
		// This is the stored value, or 0 if activation succeeded just above.
		return protectionStatus;
	}

	@Override
	public void stop() {
		EQLog.v("V3D-EQ-GUARD-ENGINE", "stop Roaming Rule");
		if (!monitoring)
			return;
		monitoring = false;

		TelephonyManager telephonyManager = getTelephonyManager();

		if (telephonyManager != null) {
			telephonyManager.listen(serviceStateListener, PhoneStateListener.LISTEN_NONE);
		}
		localBroadcastManager.unregisterReceiver(netstatReceiver);

		// The status is reset to 1 and persisted even when the manager refuses the change; only
		// the notification depends on permission, using the same code as deactivation.
		if (protectionStatus == 0) {
			setProtectionStatus(1);
			if (protectionManager.isChangeAllowed(this, 266)) {
				protectionManager.notifyChange(this, 266);
			}
		}
	}

	@Override
	public int alertConfigChange() {
		// A full restart re-reads the roaming mode and the stored status, so listeners match the
		// new settings.
		if (monitoring) {
			stop();
			start();
		}
		return protectionStatus;
	}


	/**
	 * @return the protection status
	 */
	@Override
	public int getState() {
		return protectionStatus;
	}

	/**
	 * Check the protection status of RoamingRule
	 */
	@Override
	public boolean isProtectionRequired() {
		WifiStatusReader wifiStatusReader = new WifiStatusReader(getContext());
		EQWiFiStatus wifiStatus = wifiStatusReader.getSnapshot().getStatus();
		// Roaming while mode is OFF always requires protection; WIFI_ONLY requires it only when
		// WiFi is not connected. For example, roaming in WIFI_ONLY mode with WiFi connected gives
		// false.
		return isNetworkRoaming() && (
				getSettings().getRoamingMode() == RoamingMode.OFF
				|| (getSettings().getRoamingMode() == RoamingMode.WIFI_ONLY &&
						wifiStatus != EQWiFiStatus.CONNECTED)
		);
	}

	@Override
	public int getProviderType() {
		return 1002;
	}

	@Override
	public String getName() {
		return "Roaming Rule";
	}

	@VisibleForTesting
	void onNetstatValueChanged(int networkStatus) {
		EQLog.v("V3D-EQ-GUARD-ENGINE", "onNetstatValueChanged(netstat = "+networkStatus+", current = "+ protectionStatus+")");
		// The broadcast carries an ordinal, which is converted to EQNetworkStatus and then to 0, 1
		// or 2.
		applyProtectionState(toProtectionState(EnumConverter.networkStatusFromOrdinal(networkStatus)));
	}

	private class NetstatReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (monitoring && intent != null && "com.v3d.equalcore.radio.ACTION_NETSTAT_VALUE".equals(intent.getAction())) {
				// A missing slot extra defaults to slot 0.
				int simSlot = intent.getIntExtra("com.v3d.equalcore.radio.EXTRA_SIM_SLOT", 0);

				// With several SIMs, only events for the preferred SIM's slot are applied; if
				// there is no preferred SIM, every event is dropped.
				if (simProvider.getSimIdentifiers().size() > 1) {
					SimIdentifier simPreferred = simProvider.getSimByMcc().orElse(null);
					if (simPreferred != null && simPreferred.getSlotIndex() == simSlot) {
						onNetstatValueChanged(intent.getIntExtra("com.v3d.equalcore.radio.EXTRA_NETSTAT", 0));
					}
				} else {
					// With one SIM or none, every event is applied whatever its slot.
					onNetstatValueChanged(intent.getIntExtra("com.v3d.equalcore.radio.EXTRA_NETSTAT", 0));
				}
			}
		}
	}

	@VisibleForTesting
	void onServiceStateChanged2(ServiceState serviceState, boolean isRoaming) {
		EQLog.v("V3D-EQ-GUARD-ENGINE", "onServiceStateChanged(roaming = "+serviceState.getRoaming()+", current = "+ protectionStatus+")");
		applyProtectionState(toProtectionState(mapNetworkStatus(serviceState, isRoaming)));
	}

	/**
	 * ServiceStateListener
	 */
	private class ServiceStateListener extends PhoneStateListener {
		@Override
		public void onServiceStateChanged (ServiceState serviceState) {
			if (monitoring) {
				// Roaming is recomputed through isNetworkRoaming, and mapNetworkStatus ORs it with
				// the service state's own flag.
				onServiceStateChanged2(serviceState, isNetworkRoaming());
			}
		}
	}

	private void activateProtection() {
		EQLog.v("V3D-EQ-GUARD-ENGINE", "activateRoamingProtection()");
		// Activation happens only from 1 or 2, so repeated roaming events do not notify again.
		if (protectionStatus != 0) {
			if (protectionManager.isChangeAllowed(this, 255)) {
				setProtectionStatus(0);
				protectionManager.notifyChange(this, 255);
			} else {
				EQLog.i("V3D-EQ-GUARD-ENGINE", "Protection activation denied");
			}
		} else {
			EQLog.d("V3D-EQ-GUARD-ENGINE", "Protection already activated");
		}
	}

	private void deactivateProtection() {
		EQLog.v("V3D-EQ-GUARD-ENGINE", "deactivateRoamingProtection()");
		// Only an active protection (0) is deactivated; 1 and 2 both count as already off.
		if (protectionStatus == 2
			|| protectionStatus == 1) {
			EQLog.d("V3D-EQ-GUARD-ENGINE", "Protection already deactivated");
		} else {
			if (protectionManager.isChangeAllowed(this, 266)) {
				setProtectionStatus(1);
				protectionManager.notifyChange(this, 266);
			} else {
				EQLog.i("V3D-EQ-GUARD-ENGINE", "Protection deactivation denied");
				// When the change is denied, the status still falls to 1 but no notification is
				// sent.
				setProtectionStatus(1);
			}
		}
	}

	private synchronized void applyProtectionState(int state) {
		// In ON mode every event is ignored and the status stays as it was.
		if(getSettings().getRoamingMode() == RoamingMode.ON) {
			return;
		}
		switch (state) {
			case 0:
				activateProtection();
				break;
			case 1:
				deactivateProtection();
				break;
			// State 2 means the network status is unknown, and it leaves the protection unchanged.
			default:
				break;
		}
	}

	@Nullable
	private TelephonyManager getTelephonyManager() {
		// Fetched lazily, because the test constructor may receive a null manager.
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
		}
		return telephonyManager;
	}

	@Nullable
	private TelephonyProxy loadSimRoamingMap() {
		TelephonyManager telephonyManager = getTelephonyManager();
		if (telephonyManager != null) {
			// A new proxy is built on every call. Without a telephony manager, the previously
			// stored proxy, possibly null, is returned.
			simRoamingMap = new TelephonyProxyFactory().createProxy(telephonyManager);
		}
		return simRoamingMap;
	}

	private boolean isNetworkRoaming() {
		boolean isRoaming = false;
		TelephonyProxy roamingMap = loadSimRoamingMap();

		List<SimIdentifier> simIdentifierList = simProvider.getSimIdentifiers();
		// Check the roaming value of each slot if Dual SIM enabled, else one slot only
		if (simIdentifierList.size() > 1) {
			// If no SIM matches the preferred one, or the proxy is null, the loop changes nothing
			// and the result stays false.
			SimIdentifier preferredSim = simProvider.getSimByMcc().orElse(null);
			for (SimIdentifier sim : simIdentifierList) {
				if (sim.equals(preferredSim) && roamingMap != null) {
					isRoaming = roamingMap.isNetworkRoaming(sim).orElse(false);
				}
			}
		} else {
			// This reads the field directly; loadSimRoamingMap above has already filled it through
			// getTelephonyManager when possible.
			if (telephonyManager != null) {
				isRoaming = telephonyManager.isNetworkRoaming();
			}
		}

		EQLog.d("V3D-EQ-GUARD-ENGINE",  "telephonyManager.isNetworkRoaming() = " + isRoaming);
		return isRoaming;
	}

	private EQNetworkStatus mapNetworkStatus(ServiceState serviceState, boolean isRoaming) {
		EQNetworkStatus networkStatus = EQNetworkStatus.UNKNOWN;
		// State 0 is ServiceState.STATE_IN_SERVICE. Any other state yields UNKNOWN, which
		// toProtectionState maps to 2, meaning no change.
		if (serviceState.getState() == 0) {
			if (serviceState.getRoaming() || isRoaming) {
				networkStatus = EQNetworkStatus.ROAMING;
			}
			else {
				networkStatus = EQNetworkStatus.HOME_NETWORK;
			}
		}
		return networkStatus;
	}

	/**
	 * HOME_NETWORK gives 1 (deactivate), ROAMING or ROAMING_INTERNATIONAL give 0 (activate), and
	 * anything else gives 2 (ignored by applyProtectionState).
	 */
	private int toProtectionState(EQNetworkStatus netstat) {
		if (netstat == EQNetworkStatus.HOME_NETWORK) {
			return 1;
		} else if (netstat == EQNetworkStatus.ROAMING || netstat == EQNetworkStatus.ROAMING_INTERNATIONAL) {
			return 0;
		} else {
			return 2;
		}
	}

	@Override
	public int getPriority() {
		return 200;
	}

	/**
	 * Set the protection status of RoamingRule
	 */
	private void setProtectionStatus(int newProtectionStatus) {
		protectionStatus = newProtectionStatus;
		// apply() writes asynchronously; the in-memory field is the value used until the next
		// start.
		prefs.edit().putInt("com.v3d.equalcore.ROAMING_PROTECTION_STATUS", protectionStatus).apply();
	}
}
