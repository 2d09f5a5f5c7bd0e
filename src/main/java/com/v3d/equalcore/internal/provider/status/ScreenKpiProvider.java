/*
 * Reports whether the device screen is on, both as events and on demand. onEnable registers a
 * broadcast receiver for the screen-on and screen-off intents; each intent is compared with the
 * cached screenOn flag, and only a real change updates the flag and dispatches SCREEN_ON or
 * SCREEN_OFF, followed by SCREEN_STATE_CHANGED, none of them with a snapshot. The flag is seeded
 * in the constructor from the display state, so an intent that matches the state at construction
 * dispatches nothing. enrichKpi answers from a fresh display query rather than the cached flag,
 * and onDisable unregisters the receiver.
 */
package com.v3d.equalcore.internal.provider.status;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Display;

import androidx.annotation.NonNull;

import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.CellularCriteria;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.part.EQScreenKpiPart;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQScreenStateChanged;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Ce provider permet à un agent de recevoir les mises à jours de l'état de l'écran du périphérique
 */
public class ScreenKpiProvider extends KpiProvider<CellularCriteria> {

    /**
     * Broadcast receiver pour récupérer les changements d'états
     */
    private BroadcastReceiver receiver;

    /**
     * Indique si l'écran est allumé ou pas
     */
    private boolean screenOn = false;

    /**
     * Constructeur
     * @param pContext : Context de l'application
     * @param criteria : critère d'écoute
     */
    public ScreenKpiProvider(@NonNull Context pContext, @NonNull CellularCriteria criteria, @NonNull KernelManager kernel, @NonNull PermissionChecker checker, @NonNull KpiProviderService.SnapshotCallback callback, @NonNull KpiProviderService kpiManager,
                             @NonNull LocationClient client, @NonNull Looper serviceLooper) {
        super(pContext, criteria, kernel, checker, kpiManager, client, serviceLooper, callback, 1);
        // Seeding the flag from the real display state lets the first intent be compared against
        // it instead of a default of false.
        screenOn = isScreenOn(pContext);
    }

    @Override
    public HashSet<EQKpiEvents> getSupportedEvents() {
        // Création de la liste des events gérées par le provider
        HashSet<EQKpiEvents> events = new HashSet<>(1);
        // The provider emits three events: one of SCREEN_ON or SCREEN_OFF for the direction, then
        // SCREEN_STATE_CHANGED for any change.
        events.add(EQKpiEvents.SCREEN_STATE_CHANGED);
        events.add(EQKpiEvents.SCREEN_ON);
        events.add(EQKpiEvents.SCREEN_OFF);
        return events;
    }

    @Override
    public ArrayList<Class<? extends EQKpiInterface>> getDependencies()
    {
        ArrayList<Class<? extends EQKpiInterface>> dependencies = new ArrayList<>(1);
        dependencies.add(EQScreenKpiPart.class);
        return dependencies;
    }
    @Override
    public void onEnable() {
        if (isEnabledByConfig()) {
            EQLog.v("V3D-EQ-SCREEN", "startProvider");
            // The receiver is created once and kept until onDisable clears the field, so a
            // repeated onEnable reuses the same instance.
            if (receiver == null) {
                receiver = new BroadcastReceiver() {

                    // Any action other than ACTION_SCREEN_ON counts as off. For example, with
                    // screenOn true a SCREEN_OFF intent gives currentValue false and a change, so
                    // SCREEN_OFF and then SCREEN_STATE_CHANGED are sent with false; a second
                    // SCREEN_OFF then sees no change and sends nothing.
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Detecte si l'ecran est allumé ou eteint
                        boolean currentValue = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
                        // Computed before any update of the flag, so the final
                        // SCREEN_STATE_CHANGED check still sees the change after the branch has
                        // already set screenOn.
                        boolean ScreenChanged = currentValue != screenOn;
                        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                            EQLog.d("V3D-EQ-SCREEN", "SCREEN_STATE;1;" + currentValue + ", current state was = " + screenOn);
                            // event SCREEN_ON
                            if (ScreenChanged) {
                                screenOn = currentValue;
                                // Each dispatch reads its own timestamp, so the directional event
                                // and SCREEN_STATE_CHANGED may carry slightly different times.
                                dispatchEventWithoutSnapshot(EQKpiEvents.SCREEN_ON, new EQScreenStateChanged(currentValue), System.currentTimeMillis());
                            }
                        } else {
                            EQLog.d("V3D-EQ-SCREEN", "SCREEN_STATE:0;" + currentValue + ", current state was = " + screenOn);
                            // event SCREEN_OFF
                            if (ScreenChanged) {
                                screenOn = currentValue;
                                dispatchEventWithoutSnapshot(EQKpiEvents.SCREEN_OFF, new EQScreenStateChanged(currentValue), System.currentTimeMillis());
                            }
                        }
                        // Event SCREEN_STATE_CHANGED
                        if (ScreenChanged) {
                            screenOn = currentValue;
                            dispatchEventWithoutSnapshot(EQKpiEvents.SCREEN_STATE_CHANGED, new EQScreenStateChanged(currentValue), System.currentTimeMillis());
                        }
                    }
                };
            }
            // The same receiver is registered twice, once with a filter for each action, rather
            // than with one filter holding both actions.
            getAppContext().registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
            getAppContext().registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
            running.set(true);
        } else {
            EQLog.i("V3D-EQ-SCREEN", "Service disabled");
        }
    }

    @Override
    public void onDisable() {
        // If unregisterReceiver throws because the receiver was not registered, the exception is
        // logged and the field stays set, so a later onEnable reuses that instance.
        try {
            if (receiver != null) {
                getAppContext().unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (IllegalArgumentException e) {
            // Receiver non enregistré
            EQLog.d("V3D-EQ-SCREEN", e, "");
        }

        // Reset whether or not unregistering succeeded.
        running.set(false);
    }


    @Override
    public EQKpiInterface enrichKpi(EQKpiInterface baseKpiPart) {
        // Only screen parts can be enriched; any other part type throws.
        if (!(baseKpiPart instanceof EQScreenKpiPart)) {
            throw new UnsupportedOperationException();
        }
        return attachScreenState((EQScreenKpiPart) baseKpiPart);
    }

    /**
     * Récupére l'état de l'écran
     * @return EQScreenKpiPart
     */
    private EQScreenKpiPart attachScreenState(EQScreenKpiPart enrich) {
        // Queries the display again instead of using the cached screenOn flag, so the part
        // reflects the state at the moment of the call.
        enrich.setScreenOn(isScreenOn(getAppContext()));
        return enrich;
    }

    /**
     * Permet de récupérer l'état de fonctionnement de l'écran (allumé / éteint)
     * @return Booléan
     */
    @SuppressLint("NewApi")
    public static boolean isScreenOn(Context context) {
        // En fonction de la version d'android
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // The screen counts as on as soon as one display is in a state other than OFF, DOZE or
            // DOZE_SUSPEND; a display in STATE_UNKNOWN therefore counts as on, and one that is
            // only dozing counts as off.
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            boolean screenOn = false;
            for (Display display : dm.getDisplays()) {
                int dState = display.getState();
                EQLog.v("V3D-EQ-SCREEN", "discplay state: " + dState);
                if (dState != Display.STATE_OFF && dState != Display.STATE_DOZE && dState != Display.STATE_DOZE_SUSPEND) {
                    screenOn = true;
                    break;
                }
            }
            EQLog.v("V3D-EQ-SCREEN", screenOn ? "SCREEN_STATE: ON" : "SCREEN_STATE: OFF");
            return screenOn;
        }
        // Below KITKAT_WATCH the display states are not queried, so the deprecated
        // PowerManager.isScreenOn gives the answer.
        @SuppressWarnings("deprecation")
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    @Override
    public boolean isSupported(EQKpiInterface baseKpiPart) {
        // This provider never takes part in the start and collection of parts; it only enriches
        // screen parts and sends events.
        return false;
    }

    @Override
    public boolean isReleasable(EQKpiInterface baseKpiPart) {
        return false;
    }


}
