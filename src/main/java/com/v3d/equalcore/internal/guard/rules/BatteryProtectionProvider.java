/*
 * Turns guard protection on when the battery runs low and off again once it recovers, reporting
 * each switch to the GuardAlertListener. start reads the battery once from the sticky battery
 * intent. After that, system battery broadcasts are relayed as a local broadcast into
 * onBatteryStateChanged. Power connect and disconnect events run on the ProtectionHandler and
 * either start a timer that later deactivates protection or begin listening for battery levels.
 * The int state field, shared by all these paths, is 0 while protection is active and 1 or 2
 * otherwise, and activation and deactivation swap which receivers are registered.
 */
package com.v3d.equalcore.internal.guard.rules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQBatteryStatus;
import com.v3d.equalcore.internal.config.guard.GuardAlertListener;
import com.v3d.equalcore.internal.manager.guard.settings.model.BatteryProtectionConfig;
import com.v3d.equalcore.internal.provider.status.battery.BatteryProvider;
import com.v3d.equalcore.internal.utils.WeakReferenceHandler;

import java.util.Timer;
import java.util.TimerTask;

public class BatteryProtectionProvider extends BaseProvider<BatteryProtectionConfig>
{
	private static final String EQ_PROVIDER_TAG = "V3D-EQ-BATTERY_PROTECTION";

	private static final String EQ_ENGINE_TAG = "V3D-EQ-GUARD-ENGINE";

	/**
	 * Runs power state callbacks and timer-triggered deactivation on the looper passed to the
	 * constructor.
	 */
	@NonNull
	private final ProtectionHandler handler;

	@NonNull
	private final BroadcastReceiver powerStateReceiver;

	@NonNull
	private final LocalBroadcastManager localBroadcastManager;

	/**
	 * Supplies the delay, in seconds, before a restart request fires after power is connected; it
	 * is separate from the battery level threshold held in the settings.
	 */
	@NonNull
	private final BatteryThreshold thresholdHolder;

	@NonNull
	private final BroadcastReceiver internalReceiver;

	/**
	 * Null until the first power connection with restart on charge; replaced by a new Timer on
	 * each launch.
	 */
	private Timer restartTimer;

	// 0 while the battery protection is active
	private int state = 2;

	/**
	 * Last level seen by onBatteryStateChanged; starting at 100 makes isLevelBelowRestartThreshold
	 * false until a real reading arrives, unless the threshold is 100 or more.
	 */
	private int currentLevel = 100;

	/**
	 * True between an enabled start and the next stop; alertConfigChange uses it to choose between
	 * starting and stopping.
	 */
	private boolean running = false;

	/**
	 * Relays system battery updates to internalReceiver as a local broadcast carrying the raw
	 * level and a mapped EQBatteryStatus.
	 */
	private @NonNull final BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)
                    && intent.hasExtra("level")
                    && intent.hasExtra("status"))
            {
                int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int statusValue = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

                // Readings without a level or with an unknown status are dropped, so this path
                // never relays level -1.
                if (batteryLevel < 0 || statusValue == BatteryManager.BATTERY_STATUS_UNKNOWN) {
	                return;
                }

				Intent internalIntent = new Intent(BatteryProtectionProvider.EQ_INTERNAL_BATTERY_CHANGE_LEVEL_BROADCAST);

				internalIntent.putExtra(BatteryProtectionProvider.EQ_INTERNAL_EXTRA_lEVEL, batteryLevel);
				internalIntent.putExtra(BatteryProtectionProvider.EQ_INTERNAL_EXTRA_STATUS, BatteryProvider.toBatteryStatus(statusValue));

				localBroadcastManager.sendBroadcast(internalIntent);
            }

        }
    };


    /**
     * Only builds the handler and receivers; nothing is registered until start or a later state
     * change.
     */
    public BatteryProtectionProvider(@NonNull Context context,
									 @NonNull GuardAlertListener protectionManager,
									 @NonNull BatteryProtectionConfig settings,
									 @NonNull Looper looper, @NonNull BatteryThreshold thresholdHolder)
    {
	    super(context, protectionManager, settings);
	    handler = new ProtectionHandler(this, looper);
	    localBroadcastManager = LocalBroadcastManager.getInstance(context);
	    this.thresholdHolder = thresholdHolder;

	    powerStateReceiver = new BroadcastReceiver()
	    {
		    @Override
		    public void onReceive(Context context, Intent intent)
		    {
			    if(intent != null)
			    {
					EQLog.d(EQ_PROVIDER_TAG, "Receive broadcast action : " + intent.getAction());

				    // The filter holds only the two power actions, so any action other than
				    // POWER_CONNECTED is handled as a disconnect.
				    if (intent.getAction().equals(android.content.Intent.ACTION_POWER_CONNECTED))
				    {
					    // If the option restart on charge is set to true, we must start a timer to reactivate the services
					    // If option set to doesn't restart on charge, we must listen to battery changes to check battery state
					    if(getSettings().isRestartOnCharge())
						{
						    launchRestartRequest();
					    }
					    else
					    {
						    // Without restart on charge, protection lifts only when the level
						    // climbs back to the threshold, so level updates must start flowing;
						    // registering for the sticky battery broadcast also delivers the
						    // latest reading at once.
						    registerInternalReceiver();
						    registerBatteryChangedReceiver();
					    }

				    }
				    else
				    {
					    // On power disconnection, if the restart on charge is active, cancel the request
					    if (getSettings().isRestartOnCharge())
					    {
						    cancelRestartRequest();
					    }
				    }
			    }
		    }
	    };

	    internalReceiver = new BroadcastReceiver()
	    {
		    @Override
		    public void onReceive(Context context, Intent intent)
		    {
			    if(intent != null)
			    {
					EQLog.d(EQ_PROVIDER_TAG, "Receive broadcast action : " + intent.getAction());

					// Status is null and level -1 if the extras are missing; the relay in
					// batteryChangedReceiver always sets both.
					EQBatteryStatus batteryStatus = (EQBatteryStatus)intent.getSerializableExtra(EQ_INTERNAL_EXTRA_STATUS);
				    int batteryLevel = intent.getIntExtra(EQ_INTERNAL_EXTRA_lEVEL, -1);

				    onBatteryStateChanged(batteryLevel, batteryStatus);
			    }
		    }
	    };
    }

    /**
     * Cancel the timer waiting for restart request
     */
    private void cancelRestartRequest()
    {
        EQLog.d(EQ_PROVIDER_TAG, "cancelRestartRequest()");
        // Cancelling leaves restartTimer set, but a cancelled Timer is never scheduled again
        // because launchRestartRequest always creates a new one.
        if(null != restartTimer)
		{
			restartTimer.cancel();
		}
    }

    /**
     * Check the battery state on initialisation.
     * Regarding the current status and level of the battery, we decide to activate or not the Battery Protection
     */
    private int checkInitialBatteryState()
    {
	    // The state computed by evaluateBatteryStateOnInit is passed through EQLog.benchmark and
	    // becomes start's return value.
	    return EQLog.benchmark("checkBatteryStateOnInit()", () -> evaluateBatteryStateOnInit());
    }

    /**
     * Deactivate the battery protection
     */
    private void deactivateBatteryProtection()
    {
        EQLog.d(EQ_PROVIDER_TAG, "deactivateBatteryProtection()");

        protectionManager.isChangeAllowed(this, 266);

        // Only an active protection is undone; otherwise state and receivers stay as they are and
        // no change is notified.
        if(state == 0)
        {
            // Level updates keep arriving so a later discharge below the threshold can reactivate
            // protection, while the power and system battery receivers used only during protection
            // are removed.
            registerInternalReceiver();
            unregisterPowerStateReceiver();
            unregisterBatteryChangedReceiver();

            // Deactivation leaves state 2, whereas stop or a non-protecting start leaves 1.
            state = 2;
	        protectionManager.notifyChange(this, 266);
        }
        else
        {
            EQLog.d(EQ_PROVIDER_TAG, "Battery Protection already Deactivated");
        }

        EQLog.d(EQ_PROVIDER_TAG, "Status after deactivation = " + state);
    }

	/**
	 * This method extract battery status and battery level and check if battery protection should be activated or not
	 * @return the new battery protection state
	 */
	private Integer evaluateBatteryStateOnInit()
	{
		// The sticky intent may be null; the helpers then give level -1 and status UNKNOWN, which
		// falls to the default branch.
		Intent batteryIntent = getBatteryStatusIntent(getContext());

		int level = getBatteryLevel(batteryIntent);
		EQBatteryStatus batteryStatus = getBatteryStatus(batteryIntent);

		EQLog.v(EQ_PROVIDER_TAG, "getBatteryLevel("+ level + ", " + batteryStatus + ")");
		boolean status = true;

		// getBatteryStatus never returns null, so the switch always has a value; UNKNOWN keeps
		// status true and leaves protection off.
		switch(batteryStatus)
		{
			default:
				//We don't know ... rare case
				EQLog.v(EQ_PROVIDER_TAG, "checkBatteryStateOnInit(UNKNOWN)");
				status = true;
				break;
			case CHARGING:
			case FULL:
				EQLog.v(EQ_PROVIDER_TAG, "checkBatteryStateOnInit(CHARGING|FULL)");
                // With threshold 20, charging at level 20 gives status true and no protection,
                // while level 19 without restart on charge activates it.
                status = getSettings().isRestartOnCharge() || level >= getSettings().getThreshold();
                if (!status)
                {
                    activateBatteryProtection();
                    // Already charging, so no power-connected event will follow: battery updates
                    // must flow now for onBatteryStateChanged to see the threshold reached.
                    registerInternalReceiver();
                    registerBatteryChangedReceiver();
                }
				break;
			case DISCHARGING:
				EQLog.v(EQ_PROVIDER_TAG, "checkBatteryStateOnInit(DISCHARGING)");
                // Discharging uses a strict comparison: with threshold 20, level 21 stays
                // unprotected and level 20 activates protection.
                status = level > getSettings().getThreshold();
                if (!status)
                {
                    activateBatteryProtection();
                }
				break;
		}

		// When no protection is needed, state becomes 1 and only the internal receiver listens;
		// when protection was activated, state stays 0 as set by activateBatteryProtection.
		if(status)
		{
			state = 1;
			registerInternalReceiver();
		}

		return state;
	}


    /**
     * Create a timer to send restart request to engine
     */
    private void launchRestartRequest()
    {
        EQLog.v(EQ_PROVIDER_TAG, "launchRestartRequest()");
        //Cancel a potential running request
        cancelRestartRequest();

        // The delay is the holder's threshold times 1000 milliseconds, so the default 15 gives
        // 15000 ms; the task posts to handler instead of deactivating directly, so deactivation
        // runs on the handler's looper like the power callbacks.
        restartTimer = new Timer();
        restartTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                EQLog.d(EQ_PROVIDER_TAG, "Timer reach, deactivate battery protection");
                handler.requestDeactivation();
            }
        }, thresholdHolder.getThreshold() * 1000);
    }

    /**
     * Register the battery receiver
     */
    private void registerBatteryChangedReceiver()
    {
	    // Registering for the sticky ACTION_BATTERY_CHANGED delivers the latest battery intent
	    // immediately, so a first reading reaches onBatteryStateChanged without waiting for a
	    // change.
	    getContext().getApplicationContext().registerReceiver(batteryChangedReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Register internal battery change broadcast receiver
     */
    private void registerInternalReceiver()
    {
        EQLog.v(EQ_PROVIDER_TAG, "registerInternalReceiver()");

	    localBroadcastManager.registerReceiver(internalReceiver, new IntentFilter(EQ_INTERNAL_BATTERY_CHANGE_LEVEL_BROADCAST));
    }

    /**
     * Register a channel to receive power connected / disconnected intents
     */
    private void registerPowerStateReceiver()
    {
        EQLog.v(EQ_PROVIDER_TAG, "registerPowerStateReceiver()");
        IntentFilter powerFilter = new IntentFilter();
        powerFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        powerFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);

        // Passing handler as the scheduler makes onReceive run on the handler's looper instead of
        // the main thread.
        getContext().registerReceiver(powerStateReceiver, powerFilter, null, handler);
    }

    /**
     * Unregister the battery receiver
     */
    private void unregisterBatteryChangedReceiver()
    {
        try
		{
			getContext().getApplicationContext().unregisterReceiver(batteryChangedReceiver);
        }
		catch(IllegalArgumentException e)
		{
            //ignore it: occurs if the receiver is not registered
        }
    }

    /**
     * Unregister internal battery change broadcast receiver
     */
    private void unregisterInternalReceiver()
    {
        EQLog.v(EQ_PROVIDER_TAG, "unregisterInternalReceiver()");
        try
		{
	        localBroadcastManager.unregisterReceiver(internalReceiver);
        }
		catch(IllegalArgumentException e)
		{
            //ignore it: occurs if the receiver is not registered
        }
    }

    /**
     * Unregister the power state change receiver
     */
    private void unregisterPowerStateReceiver()
    {
        EQLog.v(EQ_PROVIDER_TAG, "unregisterPowerStateReceiver()");
        try
		{
            getContext().unregisterReceiver(powerStateReceiver);
        }
		catch(IllegalArgumentException e)
		{
            //ignore it: occurs if the receiver is not registered
        }
    }

	/**
	 * Reads a fresh sticky battery intent on each call and checks it against the settings without
	 * touching state or receivers; a null intent gives status UNKNOWN, which never requires
	 * protection.
	 */
	@Override
	public boolean isProtectionRequired()
	{
		Intent batteryStatusIntent = getBatteryStatusIntent(getContext());
		return isProtectionNeeded(getBatteryLevel(batteryStatusIntent), getBatteryStatus(batteryStatusIntent),
				getSettings().isRestartOnCharge(), getSettings().isEnabled(), getSettings().getThreshold());
	}

	/**
     * Start the provider operation
     */
    @Override
    public int start()
    {
        EQLog.v(EQ_PROVIDER_TAG, "start()");
        EQLog.v(EQ_ENGINE_TAG, "start Battery Protection Service()");

	    // A disabled config leaves running false and returns the current state unchanged, which is
	    // 2 on a fresh provider.
	    if (!getSettings().isEnabled()) {
	        return state;
        }

        EQLog.d(EQ_PROVIDER_TAG, "Start service");

        running = true;

        return checkInitialBatteryState();
    }

    /**
     * Stop the provider operation
     */
    @Override
    public void stop()
    {
        EQLog.v(EQ_PROVIDER_TAG, "stop()");
        EQLog.v(EQ_ENGINE_TAG, "stop Battery Rule");

        // Removes the internal and power receivers and sets state to 1 whatever it was, without
        // notifying the listener.
        unregisterInternalReceiver();
        unregisterPowerStateReceiver();

        state = 1;

        running = false;
    }


    /**
     * Switches listening from level updates to power events: the power receiver decides what
     * happens on plugging in, and internal level updates stop until then. A call while state is
     * already 0 only logs, so the listener is notified once per activation.
     */
    public void activateBatteryProtection()
    {
        EQLog.d(EQ_PROVIDER_TAG, "activateBatteryProtection()");
        if (state != 0)
        {
            state = 0;
            registerPowerStateReceiver();
            unregisterInternalReceiver();
	        protectionManager.notifyChange(this, 255);
            state = 0;

        }
        else
        {
            EQLog.d(EQ_PROVIDER_TAG, "Battery Protection already Activated");
            state = 0;
        }

    }

    /**
     * Compares the last relayed level, not a fresh reading; the boundary counts as below, so level
     * 15 with threshold 15 gives true.
     */
    public boolean isLevelBelowRestartThreshold()
	{
	    return currentLevel <= getSettings().getThreshold();
    }

    private static final String EQ_INTERNAL_BATTERY_CHANGE_LEVEL_BROADCAST =
            "com.v3d.equalcore.BATTERY_CHANGE_LEVEL_INTERNAL_BROADCAST";

    /**
     * Internal intent extra name to provide battery level to internal receiver
     */
    private static final String EQ_INTERNAL_EXTRA_lEVEL = "com.v3d.equalcore.EXTRA_lEVEL";

    /**
     * Internal intent extra name to provide battery status to internal receiver
     */
    private static final String EQ_INTERNAL_EXTRA_STATUS = "com.v3d.equalcore.EXTRA_STATE";

    /**
     * Static, so it holds no implicit reference to the provider; the superclass hands the provider
     * to dispatchMessage, and any message other than MSG_DEACTIVATE_PROTECTION is ignored.
     */
    static private class ProtectionHandler extends WeakReferenceHandler<BatteryProtectionProvider>
    {

        private static final int MSG_DEACTIVATE_PROTECTION = 0;

        ProtectionHandler(@NonNull BatteryProtectionProvider provider, @NonNull Looper looper)
		{
            super(provider, looper);
        }

        void requestDeactivation()
		{
            sendEmptyMessage(MSG_DEACTIVATE_PROTECTION);
        }

        @Override
        protected void dispatchMessage(@NonNull  BatteryProtectionProvider provider, Message msg)
		{
            if(msg.what == MSG_DEACTIVATE_PROTECTION)
			{
                provider.deactivateBatteryProtection();
            }
        }
    }

	/***
	 * Translate battery status received from the OS to EQBatteryStatus
	 *
	 * @param rawBatteryStatus
	 *            battery status receive from the OS
	 * @return translated battery status as described above
	 */
	private static EQBatteryStatus toBatteryStatus(int rawBatteryStatus)
	{
		// NOT_CHARGING maps to DISCHARGING, so the init check and isProtectionRequired treat a
		// plugged-in battery that is not taking charge as draining.
		switch (rawBatteryStatus)
		{
		case BatteryManager.BATTERY_STATUS_CHARGING:
			return EQBatteryStatus.CHARGING;
		case BatteryManager.BATTERY_STATUS_FULL:
			return EQBatteryStatus.FULL;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			return EQBatteryStatus.DISCHARGING;
		case BatteryManager.BATTERY_STATUS_UNKNOWN:
		default:
			return EQBatteryStatus.UNKNOWN;
		}
	}

	@Override
	public int getState()
	{
		return state;
	}

	/**
	 * Reconciles running with the enabled flag. A running provider that is now disabled is stopped
	 * and reports 1, and a stopped provider that is now enabled is started and returns its fresh
	 * evaluation. Otherwise the current state comes back unchanged, so an enabled running provider
	 * is not re-evaluated.
	 */
	@Override
	public int alertConfigChange()
	{
		EQLog.v(EQ_PROVIDER_TAG, "alertConfigChange()");

		if (running) {
			if (!getSettings().isEnabled()) {
				stop();
			}
		} else {
			if(getSettings().isEnabled()) {
				return start();
			}
		}
		return state;
	}


	/**
	 * Returns -1 when the intent is null or lacks the level extra.
	 */
	private int getBatteryLevel(Intent batteryIntent) {
		int batteryLevel = -1;
		if (batteryIntent != null) {
			batteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		}
		return batteryLevel;
	}

	/**
	 * With protection enabled and threshold 15, level 15 discharging needs protection, level 15
	 * charging or full needs it only without restart on charge, and UNKNOWN status never does.
	 */
	@VisibleForTesting
	boolean isProtectionNeeded(int level, @NonNull EQBatteryStatus batteryStatus,
							   boolean restartOnCharge,
							   boolean enabled,
							   int threshold)
	{
		return enabled &&
				(isDischargingBelowThreshold(level, batteryStatus, threshold)
				|| isChargingBelowThreshold(level, batteryStatus, restartOnCharge, threshold));
	}

	boolean isDischargingBelowThreshold(int level,
										@NonNull EQBatteryStatus batteryStatus,
										int threshold) {
		return batteryStatus == EQBatteryStatus.DISCHARGING && level <= threshold;
	}

	boolean isChargingBelowThreshold(int level, @NonNull EQBatteryStatus batteryStatus, boolean restartOnCharge, int threshold) {
		boolean isCharging = batteryStatus == EQBatteryStatus.CHARGING || batteryStatus == EQBatteryStatus.FULL;
		return isCharging
				&& !restartOnCharge
				&& level <= threshold;
	}

	/**
	 * Applies one level update and records it for isLevelBelowRestartThreshold. States 1 and 2 are
	 * handled alike: only discharging at or below the threshold activates, e.g. level 20 with
	 * threshold 20. In state 0, reaching the threshold again deactivates, e.g. charging back to
	 * 20.
	 */
	private void onBatteryStateChanged(int batteryLevel, EQBatteryStatus batteryStatus) {
		EQLog.d(EQ_PROVIDER_TAG, "checkBatteryState, level = " + batteryLevel + " ; power state = " + batteryStatus + " ; status= " + state);
		currentLevel = batteryLevel;

		switch (state)
		{
			case 1:
			case 2:
				if (batteryStatus == EQBatteryStatus.DISCHARGING && batteryLevel <= getSettings().getThreshold())
				{
					activateBatteryProtection();
				}
				break;
			case 0:
				if (batteryLevel >= getSettings().getThreshold())
				{
					deactivateBatteryProtection();
				}
				else
				{
					// with restart on charge active, deactivate as soon as the battery is no longer discharging
					if (getSettings().isRestartOnCharge() && batteryStatus != EQBatteryStatus.DISCHARGING)
					{
						deactivateBatteryProtection();
					}
				}
				break;
		}
	}

	/**
	 * Passing a null receiver returns the current sticky battery intent without registering
	 * anything; the result can be null.
	 */
	private Intent getBatteryStatusIntent(Context context) {
		return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	private EQBatteryStatus getBatteryStatus(Intent batteryIntent) {
		EQBatteryStatus batteryStatus = EQBatteryStatus.UNKNOWN;
		if (batteryIntent != null) {
			batteryStatus = toBatteryStatus(batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN));
		}
		return batteryStatus;
	}

	@Override
	public int getProviderType() {
		return 1001;
	}

	@Override
	public int getPriority() {
		return 300;
	}

	@Override
	public String getName()
	{
		return "Battery Protection";
	}

}
