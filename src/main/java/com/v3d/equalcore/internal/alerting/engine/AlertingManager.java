/*
 * Keeps the in-memory lists of user alerts (volume, battery, no-coverage and outgoing-call
 * duration), saves and deletes them through AlertingDatabase, and recomputes each alert's
 * completion when new data arrives. KPI events reach onKpiEvent: application volume data goes to
 * the volume cube, and coverage changes start or stop one PeriodicTimer per SIM slot. AlertEngine
 * notifications reach update and go to the battery and voice cubes. The cubes call back
 * onNew*Data, and no-coverage durations arrive through setNoCoverageDuration; both lead into
 * updateAlertCompletion. That method broadcasts completed alerts once and, after every pass, the
 * alert with the highest completion. start must run before the lists hold anything, and stop
 * empties them and resets every SIM timer.
 */
package com.v3d.equalcore.internal.alerting.engine;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.alerting.alert.EQAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQApplicationVolumeAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQBatteryAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQCellularVolumeAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQNoCoverageAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQOutgoingCallDurationAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQRoamingVolumeAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQWiFiVolumeAlert;
import com.v3d.equalcore.external.manager.result.data.EQData;
import com.v3d.equalcore.external.manager.result.data.light.EQApplicationVolumeDataLight;
import com.v3d.equalcore.external.manager.result.data.light.EQCoverageDataLight;
import com.v3d.equalcore.internal.alerting.cube.volume.VolumeAlertingCube;
import com.v3d.equalcore.internal.alerting.engine.alert.AbstractAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.ApplicationVolumeAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.BatteryAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.CellularVolumeAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.NoCoverageAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.OutgoingCallDurationAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.RoamingVolumeAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.WiFiVolumeAlert;
import com.v3d.equalcore.internal.alerting.engine.database.AlertingDatabase;
import com.v3d.equalcore.internal.alerting.engine.listener.AlertListener;
import com.v3d.equalcore.internal.alerting.engine.listener.TimerListener;
import com.v3d.equalcore.internal.alerting.engine.core.AlertEngine;
import com.v3d.equalcore.internal.api.AlertApi;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.scenario.criteria.NeverMatchesCriteria;
import com.v3d.equalcore.internal.config.settings.ConfigSettings;
import com.v3d.equalcore.internal.cube.exception.NotInitializedException;
import com.v3d.equalcore.internal.alerting.cube.AlertingCubeDatabase;
import com.v3d.equalcore.internal.alerting.voice.VoiceAlert;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderCallback;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.inpc.server.BroadcastSender;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;
import java.util.Observer;

/**
 * Registered as a KPI consumer, as a listener on three cube tables and as an Observer of the
 * AlertEngine, so it gets data from three paths that all end in updateAlertCompletion.
 */
public class AlertingManager extends BaseManager<NeverMatchesCriteria> implements AlertApi, AlertListener, TimerListener, KpiProviderCallback, Observer {


    /**
     * Source of the per-kind cube tables (battery, voice, volume) that collect measurements; each
     * getTable call can throw NotInitializedException, which every caller logs and absorbs.
     */
    @NonNull
    private final AlertingCubeDatabase dataCube;

    /**
     * Persistent store of alert definitions; every save or remove touches it first, and the
     * in-memory lists change only when it reports success.
     */
    @NonNull
    private final AlertingDatabase alertSources;

    /**
     * Provider registry told about this manager in start and stop.
     */
    @NonNull
    private final KpiProviderService cubeRegistry;

    /**
     * Sends the completed-alert and closest-alert broadcasts.
     */
    @NonNull
    private final BroadcastSender broadcaster;

    /**
     * Supplies the billing period that each alert's computeValue takes when completion is
     * recomputed.
     */
    @NonNull
    private final ConfigSettings billingPeriodProvider;

    /**
     * Observable that start subscribes to and stop unsubscribes from; its EQData notifications
     * reach update.
     */
    @NonNull
    private final AlertEngine alertObservable;

    /**
     * One timer per SIM slot, created in the constructor with ids 0..n-1, so a timer's id is also
     * its index in noCoverageDurations.
     */
    @NonNull
    private final List<PeriodicTimer> simSlots = new ArrayList<>();

    /**
     * Holds the four volume kinds together (application, cellular, roaming, WiFi); the typed
     * getters filter it by class.
     */
    @NonNull
    private ArrayList<AbstractAlert> volumeAlerts = new ArrayList<>();

    @NonNull
    private ArrayList<BatteryAlert> batteryAlerts = new ArrayList<>();

    @NonNull
    private ArrayList<NoCoverageAlert> noCoverageAlerts = new ArrayList<>();

    @NonNull
    private ArrayList<OutgoingCallDurationAlert> outgoingCallAlerts = new ArrayList<>();

    /**
     * Union of the four typed lists, used to find the closest alert; each insert and remove
     * updates it next to the typed list.
     */
    @NonNull
    private ArrayList<AbstractAlert> allAlerts = new ArrayList<>();

    /**
     * Current no-coverage duration per SIM slot, indexed by slot; -1 means no counter is running
     * for that slot.
     */
    @NonNull
    private List<Long> noCoverageDurations = new ArrayList<>();

    /**
     * Sizes simSlots and noCoverageDurations from the device's SIM slot count; with two slots this
     * gives timers 0 and 1 and durations [-1, -1]. With a slot count of 0 both stay empty.
     */
    public AlertingManager(@NonNull Context context, @NonNull NeverMatchesCriteria criteria, @NonNull AlertingCubeDatabase dataCube, @NonNull KpiProviderService cubeRegistry, @NonNull ConfigSettings billingPeriodProvider, @NonNull AlertingDatabase alertSources, @NonNull ManagerRegistry manager, @NonNull BroadcastSender broadcaster, @NonNull AlertEngine alertObservable) {
        super(context, criteria);

        this.dataCube = dataCube;
        this.alertSources = alertSources;
        this.cubeRegistry = cubeRegistry;
        this.broadcaster = broadcaster;
        this.billingPeriodProvider = billingPeriodProvider;
        this.alertObservable = alertObservable;

        // XXX Initialize SIM slots
        for (int i = 0; i < manager.getDeviceInformationManager().getDeviceInformation().getSimSlotCount(); i++) {
            // The timer receives this manager as its listener.
            simSlots.add(new PeriodicTimer(i, this));
            // XXX Initialize no-coverage duration
            noCoverageDurations.add(-1L);
        }
    }

    /**
     * Answers only from whether the volume cube table can be obtained: true if getTable succeeds,
     * false with a warning logged when the cube throws NotInitializedException.
     */
    @Override
    public boolean hasAlert(long id) {
        try {
            dataCube.getTable(VolumeAlertingCube.class);
            return true;
        } catch (NotInitializedException e) {
            EQLog.w("ALERTING", e.getMessage());
            return false;
        }
    }

    @Override
    public void createOrUpdateAlert(@NonNull EQAlert alert) {
        // The cast requires the alert to be an AbstractAlert, such as one returned by the prepare*
        // methods; any other EQAlert implementation throws ClassCastException.
        saveAlert((AbstractAlert) alert);
    }

    /**
     * Answers only from whether the voice cube table can be obtained, using the same try-and-log
     * pattern as hasAlert.
     */
    @Override
    public boolean isAlertActive(long alertId) {
        try {
            dataCube.getTable(VoiceAlert.class);
            return true;
        } catch (NotInitializedException e) {
            EQLog.w("ALERTING", e.getMessage());
            return false;
        }
    }

    /**
     * Returns the live allAlerts list itself, so changes by a caller show up in the manager's
     * state.
     */
    @Override
    @NonNull
    public List<AbstractAlert> getAlerts() {
        return allAlerts;
    }

    /**
     * Matches on the public interface type and the id, and returns the first hit or null; unlike
     * the list getter, it does not refresh completion.
     */
    @Override
    @Nullable
    public EQApplicationVolumeAlert getApplicationVolumeAlert(long id) {
        for (AbstractAlert alert : volumeAlerts) {
            if (alert instanceof EQApplicationVolumeAlert) {
                if (alert.getId() == id) {
                    return (EQApplicationVolumeAlert)alert;
                }
            }
        }
        return null;
    }

    /**
     * Builds a new list of the application volume alerts, refreshes their completion and returns
     * it.
     */
    @Override
    @NonNull
    public ArrayList<? extends EQApplicationVolumeAlert> getApplicationVolumeAlerts() {
        ArrayList<ApplicationVolumeAlert> applicationVolumeAlerts = new ArrayList<>();
        for (AbstractAlert alert : volumeAlerts) {
            if (alert instanceof ApplicationVolumeAlert) {
                applicationVolumeAlerts.add((ApplicationVolumeAlert) alert);
            }
        }
        // Besides recomputing these alerts, updateAlertCompletion broadcasts the closest alert
        // over all alerts, so calling this getter also sends a broadcast.
        updateAlertCompletion(applicationVolumeAlerts);
        return applicationVolumeAlerts;
    }

    /**
     * Linear search by id over the battery list; null when no alert has that id.
     */
    @Override
    @Nullable
    public EQBatteryAlert getBatteryAlert(long id) {
        for (BatteryAlert alert : batteryAlerts) {
            if (alert.getId() == id) {
                return alert;
            }
        }
        return null;
    }

    /**
     * Returns the internal battery list itself after refreshing completion, so callers see later
     * inserts and removals.
     */
    @Override
    @NonNull
    public ArrayList<? extends EQBatteryAlert> getBatteryAlerts() {
        updateAlertCompletion(batteryAlerts);
        return batteryAlerts;
    }

    /**
     * First cellular volume alert with the given id, or null; completion is not recomputed here.
     */
    @Override
    @Nullable
    public EQCellularVolumeAlert getCellularVolumeAlert(long id) {
        for (AbstractAlert alert : volumeAlerts) {
            if (alert instanceof EQCellularVolumeAlert) {
                if (alert.getId() == id) {
                    return (EQCellularVolumeAlert)alert;
                }
            }
        }
        return null;
    }

    /**
     * Filters volumeAlerts by concrete class into a fresh list before recomputing, so only
     * cellular alerts are evaluated.
     */
    @Override
    @NonNull
    public ArrayList<? extends EQCellularVolumeAlert> getCellularVolumeAlerts() {
        ArrayList<CellularVolumeAlert> cellularVolumeAlerts = new ArrayList<>();
        for (AbstractAlert alert : volumeAlerts) {
            if (alert instanceof CellularVolumeAlert) {
                cellularVolumeAlerts.add((CellularVolumeAlert)alert);
            }
        }
        updateAlertCompletion(cellularVolumeAlerts);
        return cellularVolumeAlerts;
    }

    /**
     * Same value as getName, the constant "ALERTING".
     */
    @Override
    @Nullable
    public String getIdentifier() {
        return getName();
    }

    /**
     * Linear search by id over the no-coverage list, with null when there is no match.
     */
    @Override
    @Nullable
    public EQNoCoverageAlert getNoCoverageAlert(long id) {
        for (NoCoverageAlert alert : noCoverageAlerts) {
            if (alert.getId() == id) {
                return alert;
            }
        }
        return null;
    }

    /**
     * Copies each slot's current duration into the alerts bound to that slot before recomputing.
     * Example: with durations [-1, 45000], an alert whose SIM rule value is 1 gets 45000 and one
     * bound to slot 0 gets -1.
     */
    @Override
    @NonNull
    public ArrayList<? extends EQNoCoverageAlert> getNoCoverageAlerts() {
        for (int i = 0; i < noCoverageDurations.size(); i++) {
            for (NoCoverageAlert alert : noCoverageAlerts) {
                // An alert whose SIM rule carries no slot value (null) is never given a duration
                // here.
                Integer slotIndex = alert.getSimRule().getValue();
                if (slotIndex != null && slotIndex.intValue() == i) {
                    alert.setLastTimestamp(noCoverageDurations.get(i));
                }
            }
        }
        updateAlertCompletion(noCoverageAlerts);
        return noCoverageAlerts;
    }

    /**
     * Searches outgoingCallAlerts by id and returns the first match or null.
     */
    @Override
    @Nullable
    public EQOutgoingCallDurationAlert getOutgoingCallDurationAlert(long id) {
        for (OutgoingCallDurationAlert alert : this.outgoingCallAlerts) {
            if (alert.getId() == id) {
                return alert;
            }
        }
        return null;
    }

    /**
     * Returns the internal call-duration list after recomputing its completion.
     */
    @Override
    @NonNull
    public ArrayList<? extends EQOutgoingCallDurationAlert> getOutgoingCallDurationAlerts() {
        updateAlertCompletion(outgoingCallAlerts);
        return outgoingCallAlerts;
    }

    /**
     * Checks the interface type before comparing ids, so an alert of another kind with the same id
     * is never returned.
     */
    @Override
    @Nullable
    public EQRoamingVolumeAlert getRoamingVolumeAlert(long id) {
        for (AbstractAlert alert : volumeAlerts) {
            if (alert instanceof EQRoamingVolumeAlert) {
                if (alert.getId() == id) {
                    return (EQRoamingVolumeAlert)alert;
                }
            }
        }
        return null;
    }

    /**
     * Collects the roaming volume alerts into a new list, then recomputes them.
     */
    @Override
    @NonNull
    public ArrayList<? extends EQRoamingVolumeAlert> getRoamingVolumeAlerts() {
        ArrayList<RoamingVolumeAlert> roamingVolumeAlerts = new ArrayList<>();
        for (AbstractAlert alert : volumeAlerts) {
            if (alert instanceof RoamingVolumeAlert) {
                roamingVolumeAlerts.add((RoamingVolumeAlert)alert);
            }
        }
        updateAlertCompletion(roamingVolumeAlerts);
        return roamingVolumeAlerts;
    }

    /**
     * First WiFi volume alert with the given id, or null.
     */
    @Override
    @Nullable
    public EQWiFiVolumeAlert getWifiVolumeAlert(long id) {
        for (AbstractAlert alert : volumeAlerts) {
            if (alert instanceof EQWiFiVolumeAlert) {
                if (alert.getId() == id) {
                    return (EQWiFiVolumeAlert)alert;
                }
            }
        }
        return null;
    }

    /**
     * Collects the WiFi volume alerts into a new list, then recomputes them.
     */
    @Override
    @NonNull
    public ArrayList<? extends EQWiFiVolumeAlert> getWifiVolumeAlerts() {
        ArrayList<WiFiVolumeAlert> wifiVolumeAlerts = new ArrayList<>();
        for (AbstractAlert alert : volumeAlerts) {
            if (alert instanceof WiFiVolumeAlert) {
                wifiVolumeAlerts.add((WiFiVolumeAlert)alert);
            }
        }
        updateAlertCompletion(wifiVolumeAlerts);
        return wifiVolumeAlerts;
    }

    /**
     * Each prepare* method returns a new, unsaved alert of the requested kind; it reaches storage
     * only through createOrUpdateAlert.
     */
    @Override
    @NonNull
    public EQApplicationVolumeAlert prepareApplicationVolumeAlert() {
        return new ApplicationVolumeAlert();
    }

    @Override
    @NonNull
    public EQBatteryAlert prepareBatteryAlert() {
        return new BatteryAlert();
    }

    @Override
    @NonNull
    public EQCellularVolumeAlert prepareCellularVolumeAlert() {
        return new CellularVolumeAlert();
    }

    @Override
    @NonNull
    public EQNoCoverageAlert prepareNoCoverageAlert() {
        return new NoCoverageAlert();
    }

    @Override
    @NonNull
    public EQOutgoingCallDurationAlert prepareOutgoingCallDurationAlert() {
        return new OutgoingCallDurationAlert();
    }

    @Override
    @NonNull
    public EQRoamingVolumeAlert prepareRoamingVolumeAlert() {
        return new RoamingVolumeAlert();
    }

    @Override
    @NonNull
    public EQWiFiVolumeAlert prepareWifiVolumeAlert() {
        return new WiFiVolumeAlert();
    }

    /**
     * Casts to AbstractAlert and passes to the type switch; the boolean result of deleteAlert is
     * dropped here.
     */
    @Override
    public void removeAlert(@NonNull EQAlert alert) {
        deleteAlert((AbstractAlert) alert);
    }

    /**
     * Order matters: listeners are registered first, the lists are loaded from the database,
     * allAlerts is built from them, completion is computed once, and only then does the manager
     * observe AlertEngine.
     */
    @Override
    protected void start() {
        // XXX Register ourself to start receiving KPIs
        cubeRegistry.updateProviders(this);
        // Once the cube tables report to this manager, their callbacks feed updateAlertCompletion
        // with the lists loaded below.
        registerCubesListener();

        // XXX List of volume alerts
        volumeAlerts = new ArrayList<AbstractAlert>() {{
            // volumeAlerts becomes a new list holding the four volume kinds in this order; the
            // other three fields take the lists the database returns.
            addAll(alertSources.getApplicationVolumeAlerts());
            addAll(alertSources.getCellularVolumeAlerts());
            addAll(alertSources.getRoamingVolumeAlerts());
            addAll(alertSources.getWirelessVolumeAlerts());
        }};

        // XXX List of battery alerts
        batteryAlerts = alertSources.getBatteryAlerts();

        // XXX List of no-coverage alerts
        noCoverageAlerts = alertSources.getNoCoverageAlerts();

        // XXX List of call duration alerts
        outgoingCallAlerts = alertSources.getOutgoingCallDurationAlerts();

        // XXX List of all alerts
        allAlerts.addAll(volumeAlerts);
        // allAlerts is appended to, not replaced, so it relies on stop having cleared it; calling
        // start twice without stop would add each alert twice.
        allAlerts.addAll(batteryAlerts);
        allAlerts.addAll(noCoverageAlerts);
        allAlerts.addAll(outgoingCallAlerts);

        // XXX Trigger alerts to start calculate completion
        if (!allAlerts.isEmpty()) {
            // Recomputes every alert so completions reflect the stored data from the start and any
            // alert already at or above 1 is broadcast as completed.
            updateAlertCompletion(allAlerts);
            AbstractAlert closest = findClosestAlert();
            if (closest != null) {
                broadcastClosestAlert(closest);
            }
        }
        // XXX Register ourself to receive completion changes
        alertObservable.addObserver(this);
    }

    /**
     * Clears every alert list and resets all SIM timers and durations to -1, so the next start
     * reloads everything from the database.
     */
    @Override
    protected void stop(EQKpiEvents events) {
        // XXX Unregister ourself to we are no more observables
        cubeRegistry.notifyProviders(this);
        unregisterCubesListener();

        // Clearing in place also empties the lists that came from the database, since the fields
        // hold those same objects.
        volumeAlerts.clear();
        batteryAlerts.clear();
        noCoverageAlerts.clear();
        outgoingCallAlerts.clear();
        allAlerts.clear();

        // Stops every timer so no no-coverage counting continues after shutdown.
        resetSimSlots();

        // XXX Unregister ourself from notifications
        alertObservable.deleteObserver(this);
    }

    /**
     * Only EQData coming from an AlertEngine is handled; other observables or payloads are
     * ignored.
     */
    @Override
    public void update(Observable observable, Object o) {
        if (observable instanceof AlertEngine) {
            if (o instanceof EQData) {
                EQData data = (EQData) o;
                EQLog.v("ALERTING", "notifyAlertingCubes(" + data.getClass() + ")");

                try {
                    // A cube is fed only when alerts of its kind exist. If getTable throws for the
                    // battery cube, the voice cube is skipped for this notification.
                    if (!batteryAlerts.isEmpty()) {
                        dataCube.getTable(com.v3d.equalcore.internal.alerting.battery.BatteryAlert.class).onDataReceived(data);
                    }

                    if (!outgoingCallAlerts.isEmpty()) {
                        dataCube.getTable(VoiceAlert.class).onDataReceived(data);
                    }
                } catch (NotInitializedException exc) {
                    EQLog.w("ALERTING", exc.getMessage());
                }
            }
        }
    }

    /**
     * Clears the collected data in every cube; the alert definitions and in-memory lists are left
     * as they are.
     */
    @Override
    public void resetAlerts() {
        dataCube.clearAll();
    }

    /**
     * Returns true whenever the battery cube table can be obtained and false, with a warning, when
     * it is not initialized.
     */
    @Override
    public boolean deleteAlert(long id) {
        try {
            dataCube.getTable(com.v3d.equalcore.internal.alerting.battery.BatteryAlert.class);
        } catch (NotInitializedException exc) {
            EQLog.w("ALERTING", exc.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Goes through dispatchSave; the per-kind save result does not reach the caller.
     */
    private void saveAlert(@NonNull AbstractAlert alert) {
        dispatchSave(alert);
    }

    /**
     * Each code from AlertTypes picks the matching save method and cast: 0 cellular, 1 WiFi, 2
     * roaming, 3 application, 4 no-coverage, 5 call duration, 6 battery. Any other code saves
     * nothing.
     */
    private void dispatchSave(@NonNull AbstractAlert alert) {
        switch (AlertTypes.getAlertType(alert)) {
            case 0:
                saveCellularVolumeAlert((CellularVolumeAlert) alert);
                break;
            case 1:
                saveWifiVolumeAlert((WiFiVolumeAlert) alert);
                break;
            case 2:
                saveRoamingVolumeAlert((RoamingVolumeAlert) alert);
                break;
            case 3:
                saveApplicationVolumeAlert((ApplicationVolumeAlert) alert);
                break;
            case 4:
                saveNoCoverageAlert((NoCoverageAlert) alert);
                break;
            case 5:
                saveOutgoingCallDurationAlert((OutgoingCallDurationAlert) alert);
                break;
            case 6:
                saveBatteryAlert((BatteryAlert) alert);
                break;
        }
    }

    /**
     * Uses the same code-to-kind mapping as dispatchSave and returns the per-kind result; an
     * unknown code returns false.
     */
    public boolean deleteAlert(@NonNull AbstractAlert alert) {
        switch (AlertTypes.getAlertType(alert)) {
            case 0:
                return removeCellularVolumeAlert((CellularVolumeAlert) alert);
            case 1:
                return removeWifiVolumeAlert((WiFiVolumeAlert) alert);
            case 2:
                return removeRoamingVolumeAlert((RoamingVolumeAlert) alert);
            case 3:
                return removeApplicationVolumeAlert((ApplicationVolumeAlert) alert);
            case 4:
                return removeNoCoverageAlert((NoCoverageAlert) alert);
            case 5:
                return removeOutgoingCallDurationAlert((OutgoingCallDurationAlert) alert);
            case 6:
                return removeBatteryAlert((BatteryAlert) alert);
            default:
                return false;
        }
    }

    /**
     * An id of -1 marks an alert not yet stored: it is inserted and added to both lists. Any other
     * id is updated in the database and then replaces the entry with the same id in batteryAlerts.
     * Returns false if the database refuses, or if no entry with that id is in memory.
     */
    private boolean saveBatteryAlert(@NonNull BatteryAlert alert) {
        if (alert.getId() == -1L) {
            if (alertSources.insertBatteryAlert(alert)) {
                batteryAlerts.add(alert);
                allAlerts.add(alert);
                return true;
            }
        } else {
            if (alertSources.updateBatteryAlert(alert)) {
                // ListIterator.set swaps the stored object for the caller's instance in place,
                // keeping its position in the list.
                ListIterator<BatteryAlert> iterator = batteryAlerts.listIterator();
                while (iterator.hasNext()) {
                    BatteryAlert oldAlert = iterator.next();
                    if (oldAlert.getId() == alert.getId()) {
                        iterator.set(alert);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Fails without touching memory for an unsaved alert (id -1) or when the database delete
     * fails. Otherwise it drops the stored instance with the same id from both lists.
     */
    private boolean removeBatteryAlert(@NonNull BatteryAlert alert) {
        if (alert.getId() == -1L || !alertSources.deleteBatteryAlert(alert)) {
            return false;
        }

        Iterator<BatteryAlert> iterator = batteryAlerts.iterator();
        while (iterator.hasNext()) {
            BatteryAlert alertRemoved = iterator.next();
            if (alertRemoved.getId() == alert.getId()) {
                // The instance found in batteryAlerts is removed from allAlerts, not the argument,
                // because the two may be different objects with equal ids.
                allAlerts.remove(alertRemoved);
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Same insert-or-update rule as saveBatteryAlert. The search in the shared volume list also
     * checks the class, so a volume alert of another kind with the same id is left alone.
     */
    private boolean saveCellularVolumeAlert(@NonNull CellularVolumeAlert alert) {
        if (alert.getId() == -1L) {
            if (alertSources.insertCellularVolumeAlert(alert)) {
                volumeAlerts.add(alert);
                allAlerts.add(alert);
                return true;
            }
        } else {
            if (alertSources.updateCellularVolumeAlert(alert)) {
                ListIterator<AbstractAlert> iterator = volumeAlerts.listIterator();
                while (iterator.hasNext()) {
                    AbstractAlert oldAlert = iterator.next();
                    if (oldAlert instanceof CellularVolumeAlert) {
                        if (oldAlert.getId() == alert.getId()) {
                            iterator.set(alert);
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Deletes from the database first, then removes the first cellular entry with a matching id
     * from volumeAlerts and allAlerts.
     */
    private boolean removeCellularVolumeAlert(@NonNull CellularVolumeAlert alert) {
        if (alert.getId() == -1L || !alertSources.deleteCellularVolumeAlert(alert)) {
            return false;
        }

        Iterator<AbstractAlert> iterator = volumeAlerts.iterator();
        while (iterator.hasNext()) {
            AbstractAlert alertRemoved = iterator.next();
            if (alertRemoved instanceof CellularVolumeAlert) {
                if (alertRemoved.getId() == alert.getId()) {
                    allAlerts.remove(alertRemoved);
                    iterator.remove();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Insert when id is -1, otherwise update, using the wireless volume calls of the database;
     * only a WiFiVolumeAlert entry with the same id is replaced.
     */
    private boolean saveWifiVolumeAlert(@NonNull WiFiVolumeAlert alert) {
        if (alert.getId() == -1L) {
            if (alertSources.insertWirelessVolumeAlert(alert)) {
                volumeAlerts.add(alert);
                allAlerts.add(alert);
                return true;
            }
        } else {
            if (alertSources.updateWirelessVolumeAlert(alert)) {
                ListIterator<AbstractAlert> iterator = volumeAlerts.listIterator();
                while (iterator.hasNext()) {
                    AbstractAlert oldAlert = iterator.next();
                    if (oldAlert instanceof WiFiVolumeAlert) {
                        if (oldAlert.getId() == alert.getId()) {
                            iterator.set(alert);
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Removes a stored WiFi volume alert from the database and then from both lists; unsaved
     * alerts (id -1) return false at once.
     */
    private boolean removeWifiVolumeAlert(@NonNull WiFiVolumeAlert alert) {
        if (alert.getId() == -1L || !alertSources.deleteWirelessVolumeAlert(alert)) {
            return false;
        }

        Iterator<AbstractAlert> iterator = volumeAlerts.iterator();
        while (iterator.hasNext()) {
            AbstractAlert alertRemoved = iterator.next();
            if (alertRemoved instanceof WiFiVolumeAlert) {
                if (alertRemoved.getId() == alert.getId()) {
                    allAlerts.remove(alertRemoved);
                    iterator.remove();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Roaming variant of the insert-or-update rule; the class check keeps ids of other volume
     * kinds from matching.
     */
    private boolean saveRoamingVolumeAlert(@NonNull RoamingVolumeAlert alert) {
        if (alert.getId() == -1L) {
            if (alertSources.insertRoamingVolumeAlert(alert)) {
                volumeAlerts.add(alert);
                allAlerts.add(alert);
                return true;
            }
        } else {
            if (alertSources.updateRoamingVolumeAlert(alert)) {
                ListIterator<AbstractAlert> iterator = volumeAlerts.listIterator();
                while (iterator.hasNext()) {
                    AbstractAlert oldAlert = iterator.next();
                    if (oldAlert instanceof RoamingVolumeAlert) {
                        if (oldAlert.getId() == alert.getId()) {
                            iterator.set(alert);
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Database delete first, then removal of the matching roaming entry from volumeAlerts and
     * allAlerts.
     */
    private boolean removeRoamingVolumeAlert(@NonNull RoamingVolumeAlert alert) {
        if (alert.getId() == -1L || !alertSources.deleteRoamingVolumeAlert(alert)) {
            return false;
        }

        Iterator<AbstractAlert> iterator = volumeAlerts.iterator();
        while (iterator.hasNext()) {
            AbstractAlert alertRemoved = iterator.next();
            if (alertRemoved instanceof RoamingVolumeAlert) {
                if (alertRemoved.getId() == alert.getId()) {
                    allAlerts.remove(alertRemoved);
                    iterator.remove();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Application variant of the insert-or-update rule, with the class and id tests joined in one
     * condition.
     */
    private boolean saveApplicationVolumeAlert(@NonNull ApplicationVolumeAlert alert) {
        if (alert.getId() == -1L) {
            if (alertSources.insertApplicationVolumeAlert(alert)) {
                volumeAlerts.add(alert);
                allAlerts.add(alert);
                return true;
            }
        } else {
            if (alertSources.updateApplicationVolumeAlert(alert)) {
                ListIterator<AbstractAlert> iterator = volumeAlerts.listIterator();
                while (iterator.hasNext()) {
                    AbstractAlert oldAlert = iterator.next();
                    if (oldAlert instanceof ApplicationVolumeAlert && oldAlert.getId() == alert.getId()) {
                        iterator.set(alert);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Removes the matching application volume entry after a successful database delete.
     */
    private boolean removeApplicationVolumeAlert(@NonNull ApplicationVolumeAlert alert) {
        if (alert.getId() == -1L || !alertSources.deleteApplicationVolumeAlert(alert)) {
            return false;
        }

        Iterator<AbstractAlert> iterator = volumeAlerts.iterator();
        while (iterator.hasNext()) {
            AbstractAlert alertRemoved = iterator.next();
            if (alertRemoved instanceof ApplicationVolumeAlert && alertRemoved.getId() == alert.getId()) {
                allAlerts.remove(alertRemoved);
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Insert when id is -1, otherwise update and replace the entry with the same id in
     * noCoverageAlerts.
     */
    private boolean saveNoCoverageAlert(@NonNull NoCoverageAlert alert) {
        if (alert.getId() == -1L) {
            if (alertSources.insertNoCoverageAlert(alert)) {
                noCoverageAlerts.add(alert);
                allAlerts.add(alert);
                return true;
            }
        } else {
            if (alertSources.updateNoCoverageAlert(alert)) {
                ListIterator<NoCoverageAlert> iterator = noCoverageAlerts.listIterator();
                while (iterator.hasNext()) {
                    NoCoverageAlert oldAlert = iterator.next();
                    if (oldAlert.getId() == alert.getId()) {
                        iterator.set(alert);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * The removal follows the same rule as the other kinds. When it does not return true and the
     * no-coverage list is empty, every SIM timer is stopped and its duration reset to -1.
     */
    private boolean removeNoCoverageAlert(@NonNull NoCoverageAlert alert) {
        if (alert.getId() != -1L && alertSources.deleteNoCoverageAlert(alert)) {
            Iterator<NoCoverageAlert> iterator = noCoverageAlerts.iterator();
            while (iterator.hasNext()) {
                NoCoverageAlert alertRemoved = iterator.next();
                if (alertRemoved.getId() == alert.getId()) {
                    allAlerts.remove(alertRemoved);
                    iterator.remove();
                    return true;
                }
            }
        }

        if (noCoverageAlerts.isEmpty()) {
            // XXX Cancel all current no-coverage duration counters
            resetSimSlots();
        }
        return false;
    }

    /**
     * Insert when id is -1, otherwise update and replace the entry with the same id in
     * outgoingCallAlerts.
     */
    private boolean saveOutgoingCallDurationAlert(@NonNull OutgoingCallDurationAlert alert) {
        if (alert.getId() == -1L) {
            if (alertSources.insertOutgoingCallDurationAlert(alert)) {
                outgoingCallAlerts.add(alert);
                allAlerts.add(alert);
                return true;
            }
        } else {
            if (alertSources.updateOutgoingCallDurationAlert(alert)) {
                ListIterator<OutgoingCallDurationAlert> iterator = outgoingCallAlerts.listIterator();
                while (iterator.hasNext()) {
                    OutgoingCallDurationAlert oldAlert = iterator.next();
                    if (oldAlert.getId() == alert.getId()) {
                        iterator.set(alert);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Deletes from the database, then drops the matching call-duration entry from both lists;
     * returns false for id -1, a failed delete or an id not found in memory.
     */
    private boolean removeOutgoingCallDurationAlert(@NonNull OutgoingCallDurationAlert alert) {
        if (alert.getId() == -1L || !alertSources.deleteOutgoingCallDurationAlert(alert)) {
            return false;
        }

        Iterator<OutgoingCallDurationAlert> iterator = outgoingCallAlerts.iterator();
        while (iterator.hasNext()) {
            OutgoingCallDurationAlert alertRemoved = iterator.next();
            if (alertRemoved.getId() == alert.getId()) {
                allAlerts.remove(alertRemoved);
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Callback from the volume cube; recomputes only the volume alerts, but the closest-alert
     * broadcast still covers all alerts.
     */
    @Override
    public void onNewVolumeData() {
        EQLog.d("ALERTING", "onNewVolumeData()");
        updateAlertCompletion(volumeAlerts);
    }

    /**
     * Callback from the voice cube; recomputes the outgoing call duration alerts.
     */
    @Override
    public void onNewVoiceData() {
        EQLog.d("ALERTING", "onNewVoiceData()");
        updateAlertCompletion(outgoingCallAlerts);
    }

    /**
     * Callback from the battery cube; recomputes the battery alerts.
     */
    @Override
    public void onNewBatteryData() {
        EQLog.d("ALERTING", "onNewBatteryData()");
        updateAlertCompletion(batteryAlerts);
    }

    /**
     * Stores the duration for the slot and pushes it into every no-coverage alert bound to that
     * slot, then recomputes. simSlotId must be within the SIM slot count, or List.set throws
     * IndexOutOfBoundsException.
     */
    @Override
    public void setNoCoverageDuration(int simSlotId, long durationMs) {
        this.noCoverageDurations.set(simSlotId, durationMs);
        EQLog.d("ALERTING", "noCoverageDurationTime(" + durationMs + ")");
        for (NoCoverageAlert alert : noCoverageAlerts) {
            Integer slotIndex = alert.getSimRule().getValue();
            if (slotIndex != null && simSlotId == slotIndex.intValue()) {
                alert.setLastTimestamp(durationMs);
            }
        }
        updateAlertCompletion(noCoverageAlerts);
    }

    /**
     * Broadcasts the alert as a parcelable under "EXTRA_ALERT" with action
     * "ACTION_COMPLETED_ALERT", using the context held by BaseManager.
     */
    void broadcastCompletedAlert(@NonNull AbstractAlert alert) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_ALERT", alert);
        broadcaster.sendBroadcast(mContext, "ACTION_COMPLETED_ALERT", bundle);
    }

    /**
     * Logs and broadcasts the given alert as a parcelable under "EXTRA_ALERT" with action
     * "ACTION_CLOSEST_ALERT".
     */
    private void broadcastClosestAlert(@NonNull AbstractAlert alert) {
        EQLog.i("ALERTING", "Alert is closest ID: " + alert.getId() + ", service: " + alert.getService());
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_ALERT", alert);
        broadcaster.sendBroadcast(mContext, "ACTION_CLOSEST_ALERT", bundle);
    }

    /**
     * Builds a new set on each call, naming the two KPI event kinds this manager consumes,
     * application volume and radio network status changes, whose data reaches onKpiEvent.
     */
    @NonNull
    @Override
    public HashSet<EQKpiEvents> getEvents() {
        return new HashSet<EQKpiEvents>() {{
            add(EQKpiEvents.EVENT_APP_VOLUME);
            add(EQKpiEvents.RADIO_NETSTAT_CHANGED);
        }};
    }

    /**
     * Returns the alert with the highest completion, or null when allAlerts is empty.
     */
    @Nullable
    private AbstractAlert findClosestAlert() {
        AbstractAlert closestAlert = null;
        for (AbstractAlert alert : allAlerts) {
            // The strict comparison keeps the first of equal values. Example: completions 0.4,
            // 0.9, 0.9 pick the second alert.
            if (closestAlert == null || alert.getCompletion() > closestAlert.getCompletion()) {
                closestAlert = alert;
            }
        }
        return closestAlert;
    }

    <T extends AbstractAlert> void updateAlertCompletion(List<T>  alerts) {
        // For each alert, recompute completion from the billing period. Only a changed value is
        // stored and checked against the threshold of 1. Example: 0.8 to 1.2 with notifications
        // allowed broadcasts once and disables them, a later 1.3 sends nothing, and a drop to 0.5
        // re-enables them.
        for (T alert : alerts) {
            // XXX Check completion
            double completion = alert.computeValue(billingPeriodProvider.getBillingPeriod());
            // An unchanged completion skips both the broadcast and the notification flag update.
            if (alert.getCompletion() != completion) {
                alert.setCompletion(completion);

                // XXX Always send notification when the alert is completed
                if (completion >= 1 && alert.canShowNotification()) {
                    broadcastCompletedAlert(alert);

                    // XXX Avoid more than 1 notification per alert
                    alert.setNotificationEnabled(false);

                } else if (completion < 1) {
                    // XXX Re-enable the notification while the alert is not completed
                    alert.setNotificationEnabled(true);
                }
            }
        }

        // Runs after every pass, even when nothing changed, and searches all alerts rather than
        // only the list passed in.
        AbstractAlert closestAlert = findClosestAlert();
        if (closestAlert != null) {
            broadcastClosestAlert(closestAlert);
        }
    }

    /**
     * Each data type is handled only when alerts of the matching kind exist, so with no such
     * alerts the event is dropped.
     */
    @Override
    public void onKpiEvent(EQKpiEvents id, long time, boolean discarded, EQKpiEventInterface data, EQSnapshotKpi snapshot) {
        try {
            // Volume data is passed to the volume cube, which later calls onNewVolumeData.
            if (data instanceof EQApplicationVolumeDataLight && !volumeAlerts.isEmpty()) {
                EQLog.i("ALERTING", "onEvent(ID: " + id + ", cache: " + discarded + ", KPI: " + data);
                dataCube.getTable(VolumeAlertingCube.class).onData(data);
            }
            // Coverage data drives the per-slot no-coverage timers.
            if (data instanceof EQCoverageDataLight && !noCoverageAlerts.isEmpty()) {
                EQLog.i("ALERTING", "onEvent(ID: " + id + ", cache: " + discarded + ", KPI: " + data);
                onCoverageChanged((EQCoverageDataLight) data);
            }
        } catch (NotInitializedException exc) {
            EQLog.w("ALERTING", exc.getMessage());
        }
    }

    /**
     * The SIM slot index from the coverage data selects which timer to start or stop; a slot index
     * with no matching timer changes nothing.
     */
    private void onCoverageChanged(@NonNull EQCoverageDataLight data) {
        int slotIndex = data.getSimIdentifier().getSlotIndex();

        switch (data.getCurrentNetworkStatus()) {
            // These five statuses count as no coverage and start the slot's timer; every other
            // status counts as covered.
            case EMERGENCY_ONLY:
            case NO_SERVICE:
            case AIRPLANE:
            case DENIED:
            case SEARCHING:
                // XXX Start the timer counter
                for (PeriodicTimer periodicTimer: simSlots) {
                    if (slotIndex ==  periodicTimer.getId()) {
                        periodicTimer.start();
                    }
                }
                break;
            // Coverage is back, so the timer stops and the slot's duration returns to -1, the
            // no-counter value that getNoCoverageAlerts passes to alerts.
            default:
                // XXX Stop the timer counter
                for (PeriodicTimer periodicTimer: simSlots) {
                    if (slotIndex == periodicTimer.getId()) {
                        periodicTimer.stop();

                        // XXX Initialize no-coverage duration
                        noCoverageDurations.set(periodicTimer.getId(), -1L);
                    }
                }
                break;
        }
    }

    /**
     * Makes the battery, voice and volume cube tables call back onNewBatteryData, onNewVoiceData
     * and onNewVolumeData. If one table throws, the tables after it are not registered.
     */
    private void registerCubesListener() {
        try {
            EQLog.v("ALERTING", "registerCubesListener()");
            dataCube.getTable(com.v3d.equalcore.internal.alerting.battery.BatteryAlert.class).setListener(this);
            dataCube.getTable(VoiceAlert.class).setListener(this);
            dataCube.getTable(VolumeAlertingCube.class).setListener(this);
        } catch (NotInitializedException exc) {
            EQLog.w("ALERTING", exc.toString());
        }
    }

    /**
     * Runs createTable on the same three cube tables; a NotInitializedException stops the sequence
     * at that table and is logged.
     */
    private void unregisterCubesListener() {
        try {
            EQLog.v("ALERTING", "unregisterCubesListener()");
            dataCube.getTable(com.v3d.equalcore.internal.alerting.battery.BatteryAlert.class).createTable();
            dataCube.getTable(VoiceAlert.class).createTable();
            dataCube.getTable(VolumeAlertingCube.class).createTable();
        } catch (NotInitializedException exc) {
            EQLog.w("ALERTING", exc.toString());
        }
    }

    /**
     * Stops each slot's timer and sets its duration to -1; this runs in stop and when no
     * no-coverage alerts are left.
     */
    private void resetSimSlots() {
        for (PeriodicTimer timer : simSlots) {
            timer.stop();
            noCoverageDurations.set(timer.getId(), -1L);
        }
    }

    /**
     * Constant name used both for getIdentifier and as the tag in this manager's log lines.
     */
    @Override
    public String getName() {
        return "ALERTING";
    }
}
