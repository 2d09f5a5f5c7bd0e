/*
 * Keeps, for each SIM slot, a model of how call audio is routed (Bluetooth SCO, speaker, wired
 * headset, A2DP or none), along with call status, proximity, screen, network, Wi-Fi and activity
 * state, and turns each unchanged stretch into a timed period. Changes come from the KPI callback,
 * the proximity listener and a one-second timer that runs during calls. Each handler loads the
 * slot map from the persister under modelsLock, flushes the affected slots, starts a new period
 * with the changed field, and saves the map. Flushing inserts the finished period into the cube
 * aggregators and broadcasts it. start waits for the cube database; start, stop and
 * getHandsFreeDetection query the aggregator for the current truncated hour, dispatch long enough
 * models as KPIs and delete older rows.
 */
package com.v3d.equalcore.internal.handsfreedetection;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.external.manager.result.enums.HandsFreeType;
import com.v3d.equalcore.external.manager.result.enums.HandsFreeVoiceStatus;
import com.v3d.equalcore.external.manager.result.enums.ProximityType;
import com.v3d.equalcore.inpc.server.BroadcastSender;
import com.v3d.equalcore.internal.api.HandsFreeApi;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.cube.exception.NotInitializedException;
import com.v3d.equalcore.internal.storage.CubeDatabaseManager;
import com.v3d.equalcore.internal.storage.cube.Predicate2;
import com.v3d.equalcore.internal.cube.CubeProvider.CubeListener;
import com.v3d.equalcore.internal.handsfreedetection.cube.HandsFreeCubeAggregator;
import com.v3d.equalcore.internal.handsfreedetection.cube.HandsFreeCubeStore;
import com.v3d.equalcore.internal.handsfreedetection.cube.HandsFreeDetectionModel;
import com.v3d.equalcore.internal.handsfreedetection.cube.storage.HandsFreeCubeUserInterface;
import com.v3d.equalcore.internal.handsfreedetection.enums.HandsFreeConnectionState;
import com.v3d.equalcore.internal.kpi.base.EQHandsFreeKpi;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.enums.EQActivityType;
import com.v3d.equalcore.internal.kpi.part.EQActivityKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderCallback;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQAggregateBearerChanged;
import com.v3d.equalcore.internal.provider.events.EQGlsActivityChange;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.events.EQRadioBearerChanged;
import com.v3d.equalcore.internal.provider.events.EQRadioNetstatChanged;
import com.v3d.equalcore.internal.provider.events.EQVoiceCallHangup;
import com.v3d.equalcore.internal.provider.events.EQVoiceCallStateChanged;
import com.v3d.equalcore.internal.provider.events.EQWiFiStatusChanged;
import com.v3d.equalcore.internal.provider.events.HeadsetEventChanged;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.provider.status.ScreenKpiProvider;
import com.v3d.equalcore.internal.scenario.criteria.HandsFreeConfig;
import com.v3d.equalcore.internal.utils.BundleBuilder;
import com.v3d.equalcore.internal.utils.DebugFormat;
import com.v3d.equalcore.internal.utils.TimeUtils;
import com.v3d.equalcore.internal.utils.concurrent.AsyncTask2;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Service handling the detection of whether the device is in Hands Free mode or not.<br>
 * The logic is:
 * <li>Listen for VOICE_CALL_STARTED and start a checker every seconds depending on handset type.
 * This way we detect : Bluetooth / Wired headset / Speaker.</li>
 * <li>Each of those have a timestamp and the HandsFReeType</li>
 * <li>Register for proximity sensor during a call, to know whether the device is near or far.</li>
 * <li>We listen for SCREEN_ON and SCREEN_OFF, in order to properly compute the "screen on" and "screen off" periods
 * when NOT in a call</li>
 * <p>
 * <h3>Logic related to ANY OTHER KPI EVENTS</h3>
 * <p>
 * When another event arrives: <br>
 * <li>We send the current HandsFreeDetectionModel to the cubes and broadcast it</li>
 * <li>We update the current HandsFreeDetectionModel dimension.</li>
 * <li>We save HandsFreeDetectionModel to the DB</li>
 */
public class HandsFreeDetectionService extends BaseManager<HandsFreeConfig> implements HandsFreeApi {

    private static final String TAG = "V3D-HANDSFREE";

    /**
     * Timer used to detect over the period of a call if hands free was switched from bluetooth / wired headset to speaker.
     */
    @Nullable
    private Timer timer;

    /**
     * Used to tell the timer task that it needs to return when the timer is cancelled.
     * Since cancelling the timer not guarantee the stop of the TimerTask's run();
     */
    @NonNull
    private AtomicBoolean timerCancelled = new AtomicBoolean(false);

    /**
     * Guards the load, change and save of the persisted models.
     */
    @NonNull
    private final Object modelsLock = new Object();

    /**
     * Cube aggregator defined to aggregate HandsFreeDetectionModel.
     */
    @Nullable
    private HandsFreeCubeAggregator cubeAggregator;

    /**
     * Cube aggregator defined to aggregate HandsFreeDetectionModel but only used if userInterfaceCubeEnabled is true.
     */
    @Nullable
    private com.v3d.equalcore.internal.handsfreedetection.cube.storage.HandsFreeCubeAggregator userInterfaceAggregator;

    /**
     * Used only when no persisted map exists, to decide which slot keys the default models get.
     */
    @NonNull
    private final SimInformationWrapper simInformationWrapper;

    /**
     * Service used for creating default values for HandsFreeDetectionModel, in order to easily retrieve RADIO & co values
     */
    @NonNull
    private final KpiProviderService kpiProviderService;

    /**
     * Whether models are also inserted in the user interface cube.
     */
    private final boolean userInterfaceCubeEnabled;

    /**
     * SensorManager to access system sensor.
     */
    @Nullable
    private SensorManager sensorManager;

    /**
     * Proximity sensor, to detect when phone near the ear (and the device is on hand free mode)
     */
    @Nullable
    private Sensor proximitySensor;

    /**
     * Proximity sensor listener to detect when phone near the ear (and the device is on hand free mode)
     */
    @NonNull
    private SensorEventListener proximityListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
            // Accuracy changes are only logged; they never change the models.
            EQLog.v(TAG, "Accuracy changed : " + sensor.toString() + " indicator : " + i + " " + "Proximity" + " " + "Sensor");
        }

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // Taken before waiting on modelsLock, so the period boundary is the sensor event time
            // rather than the moment another handler releases the lock.
            long timestamp = System.currentTimeMillis();

            EQLog.v(TAG, "Sensor changed : " + DebugFormat.format(sensorEvent) +
                    ", accuracy : " + sensorEvent.accuracy);

            // A reading equal to the sensor's maximum range counts as FAR and anything else as
            // NEAR. For a sensor whose maximum range is 5.0, a value of 5.0 gives FAR and 0.0
            // gives NEAR.
            ProximityType proximityType = (sensorEvent.values[0] == sensorEvent.sensor
                    .getMaximumRange()) ? ProximityType.FAR : ProximityType.NEAR;
            synchronized (modelsLock) {
            HashMap<Integer, HandsFreeDetectionModel> models = loadModels();

            // Replacing the value of a key that is already present is not a structural change to a
            // HashMap, so the keySet loop stays valid while models.put runs inside it.
            for (int slot : models.keySet()) {
                flushModel(slot, timestamp, models);

                // Read after flushModel, so the builder starts from the flushed model, whose
                // timestamp already equals this event's time.
                HandsFreeDetectionModel model = models.get(slot);
                if (model != null) {
                    HandsFreeDetectionModel newModel = model.newBuilder()
                            .setProximityType(proximityType)
                            .setTimestamp(timestamp)
                            .build();
                    models.put(slot, newModel);
                }
            }
            // Saved inside the lock, so a concurrent handler cannot load the old map and overwrite
            // this change.
            dataPersister.save(models);
            }
        }
    };

    /**
     * Sender used to send new models to the EQ One App.
     */
    @NonNull
    private final BroadcastSender broadcastSender;

    /**
     * Holds the slot-to-model map between events. Every handler follows the same pattern: load it
     * with loadModels, change it and save it, all while holding modelsLock.
     */
    @NonNull
    private final DataPersister<HashMap<Integer, HandsFreeDetectionModel>> dataPersister;

    /**
     * Instantiates a new Hands free service.
     *
     * @param context               the context
     * @param handsFreeConfig       the hands free config
     * @param broadcastSender       the broadcast sender
     * @param simInformationWrapper the SIM information
     * @param kpiProviderService    the kpi provider service
     * @param defaultConfig         the customer config
     */
    public HandsFreeDetectionService(@NonNull Context context,
                                     @NonNull HandsFreeConfig handsFreeConfig,
                                     @NonNull BroadcastSender broadcastSender,
                                     @NonNull SimInformationWrapper simInformationWrapper,
                                     @NonNull KpiProviderService kpiProviderService,
                                     @NonNull DefaultConfig defaultConfig) {
        super(context, handsFreeConfig);
        this.broadcastSender = broadcastSender;
        this.simInformationWrapper = simInformationWrapper;
        this.kpiProviderService = kpiProviderService;
        // Read once at construction; flushModel checks it on every flush to decide whether the
        // second cube also receives the model.
        this.userInterfaceCubeEnabled = defaultConfig.isUserInterfaceCube();
        // Keyed by the HANDSFREE_DETECTION service; stop deletes this stored map when the config
        // is enabled.
        this.dataPersister = new DataPersister<>(context, EQService.HANDSFREE_DETECTION);

    }

    /**
     * Register for proximity sensor: we will be warn by the ProximityListener when the service is
     * either in far or near position.
     */
    private void registerProximitySensor() {
        EQLog.v(TAG, "registerProximitySensor()");

        // If the system returns no SensorManager, nothing is registered, and the unregister
        // methods skip their work as well because the field stays null.
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            // Called on VOICE_CALL_STARTED and on SCREEN_ON. After this, every reading flushes all
            // slots through proximityListener until updateProximitySensorState or stop removes the
            // listener.
            sensorManager.registerListener(proximityListener, proximitySensor, 1);
        }
    }

    /**
     * Start voice call timer. This timer check every seconds if the HandsFreeType changed during
     * the voice alc, and if yes, flush the current model and start a new one.
     */
    private void startVoiceCallTimer() {
        // Looked up once and captured by the timer task, which reuses it on every tick.
        final AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        // A second VOICE_CALL_STARTED therefore replaces the running timer instead of adding a
        // second task that would also flush every second.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Runs with no initial delay and then every 1000 ms on the Timer's own thread, so each
        // tick takes modelsLock before it touches the persisted map.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (modelsLock) {
                // cancel does not interrupt a task that is already running, so a tick that gets
                // the lock after stopVoiceCallTimer has set the flag returns without loading or
                // saving anything.
                if (!timerCancelled.get()) {
                    HashMap<Integer, HandsFreeDetectionModel> models = loadModels();
                    // No headset event is passed, so the type comes only from the current
                    // AudioManager flags, in the priority order of resolveHandsFreeType.
                    HandsFreeType handsFreeType = resolveHandsFreeType(audioManager, null);
                    long timestamp = System.currentTimeMillis();

                    for (int slot : models.keySet()) {
                        HandsFreeDetectionModel model = models.get(slot);
                        // Only slots whose stored type differs are cut. For example, if the stored
                        // type is WIRED_HEADSET and the user switches on the speaker in call mode,
                        // the type resolves to SPEAKER and a new period starts; an unchanged tick
                        // writes nothing but the save.
                        if (model != null && !handsFreeType.equals(model.getHandsFreeType())) {
                            EQLog.d(TAG,
                                    "TimerDetectSpeakerDuringCall(Type = " + handsFreeType + ", " +
                                            "Time = " + timestamp + ")");

                            flushModel(slot, timestamp, models);

                            // Built from the model read before the flush, with the timestamp
                            // replaced, so the new period starts at this tick and is marked as
                            // during a call.
                            HandsFreeDetectionModel newModel = model.newBuilder()
                                    .setCallStatus(HandsFreeVoiceStatus.DURING_VOICE_CALL)
                                    .setHandsFreeType(handsFreeType)
                                    .setTimestamp(timestamp)
                                    .build();
                            models.put(slot, newModel);
                        }
                    }
                    dataPersister.save(models);
                }
                }
            }
        }, 0, 1000);
        // Cleared after scheduling so that the ticks of the new timer are not skipped because of
        // an earlier stopVoiceCallTimer.
        timerCancelled.set(false);
    }

    /**
     * Stops the voice call checker task
     */
    private void stopVoiceCallTimer() {
        // Set before cancel, so any tick that has not yet entered its lock sees the flag and
        // returns.
        timerCancelled.set(true);
        if (timer != null) {
            timer.cancel();
            // purge drops the cancelled tasks from the timer's queue; the field is then set to
            // null so startVoiceCallTimer creates a fresh Timer.
            timer.purge();
            timer = null;
        }
    }

    /**
     * Unregister the kpi callback and the proximity sensor
     */
    private void unregisterEventsCallbacks() {
        EQLog.v(TAG, "unregisterEventsCallbacks()");

        kpiProviderService.notifyProviders(kpiCallback);

        // Removes the sensor listener as well, so proximity readings stop changing the models once
        // stop has run.
        unregisterProximitySensor();
    }

    /**
     * Unregister proximity sensor callback
     */
    private void unregisterProximitySensor() {
        EQLog.v(TAG, "unregisterProximitySensor()");

        if (sensorManager != null) {
            // Does nothing when registerProximitySensor never obtained a SensorManager.
            sensorManager.unregisterListener(proximityListener, proximitySensor);
        }
    }

    /**
     * Unregister proximity sensor callback but only if needed.
     */
    private void updateProximitySensorState(HashMap<Integer, HandsFreeDetectionModel> models) {
        EQLog.v(TAG, "updateProximitySensorState()");

        // Called with the map the caller already loaded under modelsLock; it changes that map in
        // place and leaves saving to the caller.
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context
                .AUDIO_SERVICE);

        // The sensor stays registered while the audio mode is ringtone, in call or in
        // communication, and also when no AudioManager is available, which falls through to the
        // log branch.
        if (audioManager != null && !isInCommunicationMode(audioManager)) {

            // Flushing proximity close to current time.
            unregisterProximitySensor();

            long timestamp = System.currentTimeMillis();
            // Each slot's current period is closed at this time, and the next one starts with
            // proximity UNKNOWKN, because readings are no longer received.
            for (int slot : models.keySet()) {
                flushModel(slot, timestamp, models);

                HandsFreeDetectionModel model = models.get(slot);
                if (model != null) {
                    HandsFreeDetectionModel newModel = model.newBuilder()
                            .setProximityType(ProximityType.UNKNOWKN)
                            .setTimestamp(timestamp)
                            .build();
                    models.put(slot, newModel);
                }
            }

        } else {
            EQLog.d(TAG, "Dont' unregister sensor proximity callback, device seems to be in communication");
        }
    }

    /**
     * Register the kpi callback
     */
    private void registerEventsCallbacks() {
        EQLog.v(TAG, "registerEventsCallbacks()");

        kpiProviderService.updateProviders(kpiCallback);
    }
    @NonNull
    @Override
    public AsyncTask2 getHandsFreeDetection(final HandsFreeDetection sample) {
        // The returned task does the work when it runs. Cancelling it stops the flushes, the KPI
        // dispatch and the completion callback, each at its own check.
        return new AsyncTask2() {
            @Override
            public void run() {
                long timestamp = System.currentTimeMillis();
                // The stored periods are first cut at the current time, so their elapsed part
                // reaches the cube before it is queried; each slot then continues with a fresh
                // start time.
                synchronized (modelsLock) {
                HashMap<Integer, HandsFreeDetectionModel> models = loadModels();

                for (int slot : models.keySet()) {
                    if (!isCancelled()) {
                        // Inserts the elapsed part of the slot's period into the cubes and
                        // broadcasts it.
                        flushModel(slot, timestamp, models);
                        HandsFreeDetectionModel model = models.get(slot);

                        if (model != null) {
                            HandsFreeDetectionModel newModel = model.newBuilder()
                                    .setTimestamp(timestamp)
                                    .build();
                            models.put(slot, newModel);
                        }
                    }
                }
                dataPersister.save(models);
                }

                // This part runs outside modelsLock. It needs the aggregator from
                // initCubeAggregators; before the cubes are ready, only a warning is logged and
                // sample.onCompleted is not called.
                if(cubeAggregator != null && !isCancelled()) {
                    // The timestamp is truncated to its hour, e.g. 10:42:17 becomes 10:00:00, and
                    // that hour is passed to both the query and the deletion.
                    final long hour = TimeUtils.truncateToHour(timestamp);
                    cubeAggregator.queryModels(hour, new Predicate2<List<HandsFreeDetectionModel>>() {
                        @Override
                        public boolean test(List<HandsFreeDetectionModel> models) {
                            if(!isCancelled()) {
                                for (HandsFreeDetectionModel model : models) {
                                    // sendKpi dispatches only models whose duration reaches the
                                    // configured minimum; shorter ones are dropped here.
                                    sendKpi(model);
                                }

                                // Deleting
                                if (models.size() > 0) {
                                    // Rows are deleted only when the query returned something,
                                    // using the same hour boundary as the query.
                                    cubeAggregator.deleteOlderThan(hour);
                                }
                                // The caller's sample is told the task is complete only when the
                                // query result arrives and the task has not been cancelled.
                                sample.onCompleted();
                            }
                            return false;
                        }
                    });
                } else {
                    EQLog.w(TAG, "Service isn't initialized yet");
                }
            }
        };
    }

    @Override
    protected void start() {
        EQLog.v(TAG, "starting : " + "HandsFreeDetectionService");

        // Nothing is subscribed until the SDK cube database reports it is ready, because the
        // aggregators and the persisted map depend on it.
        cubeListener = new CubeListener() {
            @Override
            public void onCubesReady() {
                EQLog.v(TAG, "DB ready : " + "starting" + " : " + "HandsFreeDetectionService");

                // One timestamp serves both as the flush point and as the hour for the query
                // below.
                final long timestamp = System.currentTimeMillis();
                final HashMap<Integer, HandsFreeDetectionModel> models = loadModels();
                // Saved at once, so default models created by loadModels are persisted even when
                // the service is not allowed to run.
                dataPersister.save(models);

                // Runs before the enabled check, so the aggregators exist even when detection is
                // disabled.
                initCubeAggregators();

                // When disabled, callbacks, the timer and the sensor are never registered, and no
                // model is changed after the initial save.
                if (!getConfig().isEnabled() || getConfig().isDisabledByScenario()) {
                    EQLog.v(TAG, "HandsFreeDetectionService not allowed to start");

                } else {
                    if (cubeAggregator != null) {
                        final long hour = TimeUtils.truncateToHour(timestamp);

                        // Models found for the hour are dispatched as KPIs and, if any were found,
                        // older rows are deleted, as in getHandsFreeDetection.
                        cubeAggregator.queryModels(hour, new Predicate2<List<HandsFreeDetectionModel>>() {
                            @Override
                            public boolean test(List<HandsFreeDetectionModel> models) {
                                for (HandsFreeDetectionModel model : models) {
                                    sendKpi(model);
                                }

                                // Deleting
                                if (models.size() > 0) {
                                    cubeAggregator.deleteOlderThan(hour);
                                }
                                return false;
                            }
                        });
                    } else {
                        EQLog.w(TAG, "Service isn't initialized yet");
                    }

                    // Closes whatever period was stored from before the restart at this time, so
                    // each slot starts a new period now.
                    flushAll(timestamp, models);
                    dataPersister.save(models);
                    // KPI events are only delivered after the models have been flushed and saved.
                    registerEventsCallbacks();
                    AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                    // If the service starts while a call is already active, the one-second check
                    // starts now, because VOICE_CALL_STARTED for that call may not arrive again.
                    if (audioManager != null && isInCommunicationMode(audioManager)) {
                        startVoiceCallTimer();
                    }
                }
            }

            @Override
            public void onDatabaseReady(SQLiteDatabase database) {

            }
        };
        // Registers the listener built above; stop removes this same instance.
        CubeDatabaseManager.getInstance().getSdkCubeDatabase().addListener(cubeListener);
    }

    @Override
    protected void stop(EQKpiEvents eqKpiEvents) {
        EQLog.v(TAG, "stopping : " + "HandsFreeDetectionService");

        // Stops the event sources first, so no callback or tick changes the models during the
        // final flush below.
        unregisterEventsCallbacks();
        stopVoiceCallTimer();

        // Prevents onCubesReady from starting the service again after it has been stopped.
        CubeDatabaseManager.getInstance().getSdkCubeDatabase().removeListener(cubeListener);

        // The final flush, save, query and deletion all happen under the lock that the handlers
        // use.
        synchronized (modelsLock) {
        HashMap<Integer, HandsFreeDetectionModel> models = loadModels();

        // Without an aggregator, flushes would not reach any cube, so the final flush and query
        // are skipped altogether.
        if (cubeAggregator != null) {
            final long stopTimestamp = System.currentTimeMillis();

            // Every slot's open period is closed at the stop time and inserted into the cubes
            // before the query dispatches the hour's models.
            flushAll(stopTimestamp, models);
            dataPersister.save(models);
            final long hour = TimeUtils.truncateToHour(stopTimestamp);

            // Runs the same query, dispatch and delete as start, for the hour of the stop time.
            cubeAggregator.queryModels(hour, new Predicate2<List<HandsFreeDetectionModel>>() {
                @Override
                public boolean test(List<HandsFreeDetectionModel> models) {
                    for (HandsFreeDetectionModel model : models) {
                        sendKpi(model);
                    }

                    // Deleting
                    if (models.size() > 0) {
                        cubeAggregator.deleteOlderThan(hour);
                    }
                    return false;
                }
            });
        }

        // The persisted map is deleted only when detection is enabled and not disabled by
        // scenario, so the next start builds fresh default models through loadModels.
        if (getConfig().isEnabled() && !getConfig().isDisabledByScenario()) {
            dataPersister.delete();
        }
        }

    }

    /**
     * Created in start and removed in stop; it stays null if stop runs before start.
     */
    private CubeListener cubeListener;


    /**
     * The Kpi callback.
     */
    @NonNull
    private final KpiProviderCallback kpiCallback = new KpiProviderCallback() {
        // Events that come from the outbound cache, or whose timestamp sanitizeTimestamp rejects,
        // are only logged: the map is loaded but nothing is changed or saved.
        @Override
        public void onKpiEvent(EQKpiEvents event, long timestamp, boolean fromOutBound, EQKpiEventInterface eventInterface, EQSnapshotKpi eqSnapshotKpi) {
            EQLog.v(TAG, "onEvent : " + event + ", from cache : " + fromOutBound);

            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context
                    .AUDIO_SERVICE);


            // The current time is the reference. An event 12 s old gives null and is ignored; one
            // 3 s old within the same hour keeps its own time.
            Long sanitizedTimestamp = sanitizeTimestamp(timestamp, System.currentTimeMillis());

            EQLog.v(TAG, "sanitized TimeStamp : " + sanitizedTimestamp);

            synchronized (modelsLock) {
            HashMap<Integer, HandsFreeDetectionModel> models = loadModels();
            if (!fromOutBound && sanitizedTimestamp != null) {

                //noinspection EnumSwitchStatementWhichMissesCases
                switch (event) {
                    // The timer detects the audio route during the call, and the sensor reports
                    // proximity. flushAll closes every slot's pre-call period at the event time.
                    case VOICE_CALL_STARTED:
                        startVoiceCallTimer();
                        registerProximitySensor();

                        flushAll(sanitizedTimestamp, models);
                        dataPersister.save(models);
                        break;
                    // The timer stops before the flush, so no tick cuts a period during this
                    // handler. Only the slot named by the hangup event is marked without call.
                    case VOICE_CALL_ENDED_NO_VSC:
                        stopVoiceCallTimer();
                        flushAll(sanitizedTimestamp, models);

                        if (eventInterface instanceof EQVoiceCallHangup) {
                            EQVoiceCallHangup hangup = (EQVoiceCallHangup) eventInterface;
                            int slotIndex = hangup.getSimIdentifier().getSlotIndex();
                            HandsFreeDetectionModel model = models.get(slotIndex);

                            if (model != null) {
                                HandsFreeDetectionModel newModel = model.newBuilder()
                                        .setCallStatus(HandsFreeVoiceStatus.WITHOUT_VOICE_CALL)
                                        .setTimestamp(sanitizedTimestamp)
                                        .build();
                                models.put(slotIndex, newModel);
                            }
                        }

                        // Closes proximity tracking only if the audio mode has left call modes;
                        // otherwise the sensor keeps reporting.
                        updateProximitySensorState(models);
                        dataPersister.save(models);

                        break;
                    case VOICE_CALL_STATE_CHANGED: {
                        if (eventInterface instanceof EQVoiceCallStateChanged) {
                            EQVoiceCallStateChanged stateChanged = (EQVoiceCallStateChanged) eventInterface;
                            int slotIndex = stateChanged.getSimIdentifier().getSlotIndex();
                            HandsFreeDetectionModel model = models.get(slotIndex);

                            if (model != null) {
                                // Only two changes apply. IDLE ends a call only if the stored
                                // status is DURING_VOICE_CALL; RINGING or OFFHOOK starts one only
                                // if it is WITHOUT_VOICE_CALL. For example, OFFHOOK on a slot
                                // already marked as during a call leaves newVoiceStatus null, and
                                // nothing is flushed.
                                int state = stateChanged.getState();
                                HandsFreeVoiceStatus previousVoiceStatus = model.getCallStatus();
                                HandsFreeVoiceStatus newVoiceStatus = null;

                                switch (state) {
                                    case TelephonyManager.CALL_STATE_IDLE:
                                        if (previousVoiceStatus == HandsFreeVoiceStatus
                                                .DURING_VOICE_CALL) {
                                            newVoiceStatus = HandsFreeVoiceStatus
                                                    .WITHOUT_VOICE_CALL;
                                        }
                                        break;
                                    case TelephonyManager.CALL_STATE_RINGING:
                                    case TelephonyManager.CALL_STATE_OFFHOOK:
                                        if (previousVoiceStatus == HandsFreeVoiceStatus
                                                .WITHOUT_VOICE_CALL) {
                                            newVoiceStatus = HandsFreeVoiceStatus.DURING_VOICE_CALL;
                                        }
                                        break;

                                    default:
                                        // Nothing to do
                                        break;
                                }

                                if (newVoiceStatus != null) {
                                    // When the status changes, the audio route is also resolved
                                    // again, so the new period starts with both the call status
                                    // and the current hands-free type.
                                    flushModel(slotIndex, sanitizedTimestamp, models);

                                    HandsFreeDetectionModel newModel = model.newBuilder()
                                            .setCallStatus(newVoiceStatus)
                                            .setHandsFreeType(resolveHandsFreeType(audioManager,
                                                    null))
                                            .setTimestamp(sanitizedTimestamp)
                                            .build();
                                    models.put(slotIndex, newModel);
                                }

                                // Saved even when the state brought no change; in that case the
                                // map is written back unchanged.
                                dataPersister.save(models);
                            }
                        }
                        break;
                    }
                    // A network generation change only affects the slot the event names; a slot
                    // missing from the map is ignored.
                    case AGGREGATE_BEARER_CHANGED: {
                        if (eventInterface instanceof EQAggregateBearerChanged) {
                            EQNetworkGeneration newState = ((EQAggregateBearerChanged)
                                    eventInterface).getNetworkType().getGeneration();
                            int slotIndex = ((EQAggregateBearerChanged) eventInterface)
                                    .getSimIdentifier().getSlotIndex();
                            HandsFreeDetectionModel model = models.get(slotIndex);

                            if (model != null) {
                                if (newState != model.getNetworkGeneration()) {
                                    flushModel(slotIndex, sanitizedTimestamp, models);

                                    HandsFreeDetectionModel newModel = model.newBuilder()
                                            .setNetworkGeneration(newState)
                                            .setTimestamp(sanitizedTimestamp)
                                            .build();
                                    models.put(slotIndex, newModel);
                                }

                                dataPersister.save(models);
                            }
                        }
                        break;
                    }
                    // Tracks the radio bearer generation separately from the aggregate generation
                    // above, although createDefaultModel fills both from the same network
                    // technology.
                    case RADIO_BEARER_CHANGED: {
                        if (eventInterface instanceof EQRadioBearerChanged) {
                            int slotIndex = ((EQRadioBearerChanged)
                                    eventInterface).getSimIdentifier().getSlotIndex();
                            HandsFreeDetectionModel model = models.get(slotIndex);

                            if (model != null) {
                                if (((EQRadioBearerChanged) eventInterface).getNetworkType()
                                        .getGeneration() != model.getRadioBearerGeneration()) {
                                    EQLog.d("V3D-EQ-MANAGER", "Radio bearer changed from " + model
                                            .getRadioBearerGeneration() + " to " + ((EQRadioBearerChanged) eventInterface)
                                            .getNetworkType().getGeneration());

                                    flushModel(slotIndex, sanitizedTimestamp, models);

                                    HandsFreeDetectionModel newModel = model.newBuilder()
                                            .setRadioBearerGeneration(((EQRadioBearerChanged)
                                                    eventInterface).getNetworkType()
                                                    .getGeneration())
                                            .setTimestamp(sanitizedTimestamp)
                                            .build();
                                    models.put(slotIndex, newModel);
                                }

                                dataPersister.save(models);
                            }
                        }
                        break;
                    }
                    // A new period starts only when the slot's network status really differs, so a
                    // repeated status does not split the period.
                    case RADIO_NETSTAT_CHANGED: {
                        if (eventInterface instanceof EQRadioNetstatChanged) {
                            EQNetworkStatus newState = ((EQRadioNetstatChanged)
                                    eventInterface).getCurrentNetworkStatus();
                            int slotIndex = ((EQRadioNetstatChanged)
                                    eventInterface).getSimIdentifier().getSlotIndex();
                            HandsFreeDetectionModel model = models.get(slotIndex);

                            if (model != null) {
                                if (newState != model.getNetstate()) {

                                    flushModel(slotIndex, sanitizedTimestamp, models);

                                    HandsFreeDetectionModel newModel = model.newBuilder()
                                            .setNetstate(newState)
                                            .setTimestamp(sanitizedTimestamp)
                                            .build();
                                    models.put(slotIndex, newModel);
                                }

                                dataPersister.save(models);
                            }
                        }
                        break;
                    }
                    // Wi-Fi is not tied to a SIM, so every slot whose stored status differs is
                    // flushed and updated.
                    case WIFI_STATUS_CHANGED: {
                        if (eventInterface instanceof EQWiFiStatusChanged) {
                            EQWiFiStatus newState = ((EQWiFiStatusChanged) eventInterface)
                                    .getState();

                            for (int slot : models.keySet()) {
                                HandsFreeDetectionModel model = models.get(slot);

                                if (model != null && newState != model.getWiFiStatus()) {
                                    flushModel(slot, sanitizedTimestamp, models);
                                    HandsFreeDetectionModel newModel = model.newBuilder()
                                            .setWiFiStatus(newState)
                                            .setTimestamp(sanitizedTimestamp)
                                            .build();
                                    models.put(slot, newModel);
                                }
                            }
                            dataPersister.save(models);
                        }
                        break;
                    }
                    // Like Wi-Fi, the activity type applies to all slots; only slots whose stored
                    // type differs start a new period.
                    case GLS_ACTIVITY_CHANGE: {
                        if (eventInterface instanceof EQGlsActivityChange) {
                            EQActivityType newState = ((EQGlsActivityChange) eventInterface)
                                    .getActivityKpiPart().getActivityType();

                            for (int slot : models.keySet()) {
                                HandsFreeDetectionModel model = models.get(slot);

                                if (model != null && newState != model.getActivityType()) {
                                    flushModel(slot, sanitizedTimestamp, models);

                                    HandsFreeDetectionModel newModel = model.newBuilder()
                                            .setActivityType(newState)
                                            .setTimestamp(sanitizedTimestamp)
                                            .build();
                                    models.put(slot, newModel);
                                }
                            }
                            dataPersister.save(models);
                        }
                        break;
                    }
                    // The screen flag is changed without a flush and without a new timestamp, so
                    // the current period takes the new value and keeps its start time.
                    case SCREEN_ON:
                        registerProximitySensor();

                        for (int slot : models.keySet()) {
                            HandsFreeDetectionModel model = models.get(slot);
                            if (model != null) {
                                HandsFreeDetectionModel newModel = model.newBuilder()
                                        .setScreenOn(true)
                                        .build();
                                models.put(slot, newModel);
                            }
                        }
                        dataPersister.save(models);
                        break;
                    // The flag is set first, so any flush that updateProximitySensorState performs
                    // next sends the model with the screen marked off.
                    case SCREEN_OFF:
                        for (int slot : models.keySet()) {
                            HandsFreeDetectionModel model = models.get(slot);
                            if (model != null) {
                                HandsFreeDetectionModel newModel = model.newBuilder()
                                        .setScreenOn(false)
                                        .build();
                                models.put(slot, newModel);
                            }
                        }

                        updateProximitySensorState(models);
                        dataPersister.save(models);
                        break;
                    // All three headset events share this branch. The type carried by the event is
                    // only logged; the new route comes from resolveHandsFreeType, which uses the
                    // event only when it reports a disconnection.
                    case WIRED_HEADSET_STATE_CHANGED:
                    case BLUETOOTH_CONNECTION_STATE_CHANGED:

                    case BLUETOOTH_ACTION_AUDIO_STATE_CHANGED: {
                        if (eventInterface instanceof HeadsetEventChanged) {
                            HeadsetEventChanged headsetEvent = (HeadsetEventChanged) eventInterface;
                            final HandsFreeType newHandsFree = headsetEvent.getHandsFreeType();

                            for (int slot : models.keySet()) {
                                HandsFreeDetectionModel model = models.get(slot);

                                if (model != null) {
                                    EQLog.d(TAG, "Current handsetType = " + model
                                            .getHandsFreeType() + " new : " + newHandsFree +
                                            ", new state : " + headsetEvent.getConnectionState());

                                    HandsFreeType newType = resolveHandsFreeType(audioManager,
                                            (HeadsetEventChanged) eventInterface);

                                    // For example, unplugging a wired headset while the speaker is
                                    // on during a call resolves to SPEAKER, and the slot's
                                    // WIRED_HEADSET period is closed at the event time.
                                    if (newType != model.getHandsFreeType()) {
                                        flushModel(slot, sanitizedTimestamp, models);

                                        HandsFreeDetectionModel newModel = model.newBuilder()
                                                .setHandsFreeType(newType)
                                                .setTimestamp(sanitizedTimestamp)
                                                .build();
                                        models.put(slot, newModel);
                                    }
                                }
                            }
                            dataPersister.save(models);
                        }
                        break;
                    }

                    // Events outside the subscribed set leave the loaded map unchanged and
                    // unsaved.
                    default:
                        break;
                }
            }
            }
        }

        @NonNull
        @Override
        public HashSet<EQKpiEvents> getEvents() {
            // These events are the ones the provider service delivers to onKpiEvent; each has its
            // own case in the switch above.
            return new HashSet<EQKpiEvents>() {
                {
                    add(EQKpiEvents.VOICE_CALL_STARTED);
                    add(EQKpiEvents.VOICE_CALL_STATE_CHANGED);
                    add(EQKpiEvents.VOICE_CALL_ENDED_NO_VSC);
                    add(EQKpiEvents.AGGREGATE_BEARER_CHANGED);
                    add(EQKpiEvents.RADIO_BEARER_CHANGED);
                    add(EQKpiEvents.RADIO_NETSTAT_CHANGED);
                    add(EQKpiEvents.WIFI_STATUS_CHANGED);
                    add(EQKpiEvents.GLS_ACTIVITY_CHANGE);
                    add(EQKpiEvents.SCREEN_ON);
                    add(EQKpiEvents.SCREEN_OFF);
                    add(EQKpiEvents.BLUETOOTH_ACTION_AUDIO_STATE_CHANGED);
                    add(EQKpiEvents.BLUETOOTH_CONNECTION_STATE_CHANGED);
                    add(EQKpiEvents.WIRED_HEADSET_STATE_CHANGED);
                }
            };
        }

        @NonNull
        @Override
        public String getIdentifier() {
            // The same constant string is used by getName.
            return "HandsFreeDetectionService";
        }
    };

    /**
     * When nothing has been persisted yet, default models are built from the current device state;
     * this method does not save them, so callers save the map themselves.
     */
    private HashMap<Integer, HandsFreeDetectionModel> loadModels() {
        HashMap<Integer, HandsFreeDetectionModel> models = dataPersister.load();
        if (models == null) {
            models = createDefaultModels();
        }

        return models;
    }

    /**
     * Without any SIM, one model is created under slot 0. Otherwise only the SIM returned by
     * getSimByImsi gets a model, and if that SIM is null the map is empty, so every handler loops
     * over nothing.
     */
    @NonNull
    private HashMap<Integer, HandsFreeDetectionModel> createDefaultModels() {
        HashMap<Integer, HandsFreeDetectionModel> models = new HashMap<>();

        if (simInformationWrapper.getSimIdentifiers().isEmpty()) {
            HandsFreeDetectionModel model = createDefaultModel(0);
            models.put(0, model);
            EQLog.v(TAG, "Dimensions init with values : " + model.toString());
        } else {
            SimIdentifier simIdentifier = simInformationWrapper.getSimByImsi().getValue();
            if (simIdentifier != null) {
                HandsFreeDetectionModel model = createDefaultModel(simIdentifier.getSlotIndex());
                models.put(simIdentifier.getSlotIndex(), model);
                EQLog.v(TAG, "Dimensions init with values : " + model.toString());
            }
        }

        return models;
    }

    /**
     * Initialise the cube aggregators.
     */
    private void initCubeAggregators() {
        // Each table is set up on its own. If one of them throws NotInitializedException, only
        // that aggregator stays null, and the other can still be created.
        CubeDatabaseManager cubeDatabaseManager = CubeDatabaseManager.getInstance();
        HandsFreeConfig config = getConfig();

        try {
            HandsFreeCubeStore sdkCube = cubeDatabaseManager.getSdkCubeDatabase().getTable(HandsFreeCubeStore.class);
            // While this aggregator is null, flushModel still broadcasts models but does not store
            // them in a cube, and the query blocks in start, stop and getHandsFreeDetection are
            // skipped.
            this.cubeAggregator = new HandsFreeCubeAggregator(config, sdkCube);

        } catch (NotInitializedException e) {
            EQLog.w("V3D-EQ-MANAGER", "DB not initialized : " + e);
        }
        try {
            HandsFreeCubeUserInterface exportCube = cubeDatabaseManager
                    .getCubeDatabase().getTable(HandsFreeCubeUserInterface.class);
            // flushModel writes to this second cube only when userInterfaceCubeEnabled is also
            // true.
            this.userInterfaceAggregator = new com.v3d.equalcore.internal.handsfreedetection.cube.storage.HandsFreeCubeAggregator(config, exportCube);
        } catch (NotInitializedException e) {
            EQLog.w("V3D-EQ-MANAGER", "DB not initialized : " + e);
        }
    }

    /**
     * Checks if the second timestamp has the same hour of day as the first one.
     *
     * @param timestampA the first timestamp in milliseconds since 1970-01-01 00:00:00.
     * @param timestampB the second timestamp in milliseconds since 1970-01-01 00:00:00.
     * @return <code>true</code> if they are in the same hour, otherwise returns <code>false</code>.
     */
    boolean isSameHour(long timestampA, long timestampB) {
        // Calendar.getInstance uses the default time zone, so the hour compared is the local hour
        // of day.
        Calendar calendarA = Calendar.getInstance();
        calendarA.setTimeInMillis(timestampA);

        Calendar calendarB = Calendar.getInstance();
        calendarB.setTimeInMillis(timestampB);

        // Only the hour-of-day fields are compared. For example, 09:15 and 09:50 give true, and
        // 09:59 and 10:00 give false.
        return calendarA.get(Calendar.HOUR_OF_DAY) == calendarB.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Sanitizes the given <code>timestampToSanitize</code> in order to be able to be used to fill the model or not.
     * If the <code>timestampToSanitize</code> is lower than the <code>referenceTimestamp</code> by 10s or more, we drop the
     * <code>timestampToSanitize</code> and return a <b>null</b> timestamp.
     * <p>
     * Otherwise we keep that timestamp if it is in the same hour as the <code>referenceTimestamp</code>,
     * else we use the <code>referenceTimestamp</code>.
     *
     * @param timestampToSanitize the timestamp to sanitize.
     * @param referenceTimestamp  the timestamp to compare to.
     * @return <code>null</code> when the timestamp is 10s or more before the reference, otherwise either
     * <code>timestampToSanitize</code> or <code>referenceTimestamp</code>.
     */
    @Nullable
    Long sanitizeTimestamp(long timestampToSanitize, long referenceTimestamp) {
        // The difference is reference minus event, so a future timestamp always passes this check.
        // For example, with an event at 10:59:58 and a reference of 11:00:03, the difference is
        // 5000 ms, but the hours differ, so 11:00:03 is returned and the period never crosses into
        // the earlier hour.
        if (referenceTimestamp - timestampToSanitize < 10000) {
            return (isSameHour(timestampToSanitize, referenceTimestamp)) ? timestampToSanitize : referenceTimestamp;
        }
        return null;
    }

    /**
     * Flush all the sim Models
     *
     * @param timestamp when the action is done
     */
    private void flushAll(long timestamp, HashMap<Integer, HandsFreeDetectionModel> models) {
        // Each slot in the map is cut at the same timestamp.
        for (int slot : models.keySet()) {
            flushModel(slot, timestamp, models);
        }
    }

    /**
     * Flush the models of the provided slot
     *
     * @param slot      the provided slot
     * @param timestamp when the action is done
     * @param models    all the stored model
     */
    private void flushModel(int slot, long timestamp, HashMap<Integer, HandsFreeDetectionModel> models) {
        // Does nothing for an empty map or for a slot the map lacks; in that case nothing is
        // inserted or broadcast.
        if (models.size() > 0) {
            HandsFreeDetectionModel model = models.get(slot);

            if (model != null) {
                HandsFreeDetectionModel newModel;
                // A model without a positive start time is passed on with whatever duration it
                // already had.
                if (model.getTimestamp() > 0) {
                    // For example, a model started at 1000 and flushed at 4000 gets a duration of
                    // 3000. If the flush time is not after the start, the duration is the time
                    // since the start measured by the current clock.
                    long duration = timestamp - model.getTimestamp();
                    long durationOfDocumentInMemory = System.currentTimeMillis() - model.getTimestamp();

                    newModel = model.newBuilder()
                            .setDuration(duration > 0 ? duration : durationOfDocumentInMemory)
                            .build();
                } else {
                    newModel = model.newBuilder().build();
                }
                // The same model, with its original start time and the computed duration, goes to
                // each enabled cube and to the broadcast below.
                if (cubeAggregator != null) {
                    cubeAggregator.insert(newModel);
                }

                if (this.userInterfaceAggregator != null && this.userInterfaceCubeEnabled) {
                    this.userInterfaceAggregator.insertCubeModel(newModel);
                }
                // The flushed model is stored with the flush time as its start, so the next period
                // opens there and a later flush does not measure from the old start again.
                models.put(slot, newModel.newBuilder().setTimestamp(timestamp).build());

                // Each flush is broadcast as a new-event action carrying the finished model as a
                // serializable extra.
                broadcastSender.sendBroadcast(getContext(),
                        "com.v3d.equalone.ACTION_NEW_EVENT", new BundleBuilder()
                                .putSerializable("com.v3d.eqcore.equalone.EXTRA_RESULT", newModel)
                                .getBundle());
            }
        }
    }

    /**
     * Priority is Bluetooth SCO, then speakerphone while in call modes, then wired headset, then
     * A2DP, and otherwise NONE. When the event reports a disconnection, SCO or A2DP is not chosen
     * if that is the very type being disconnected. For example, disconnecting a Bluetooth headset
     * while SCO is still reported on falls through to the speaker, wired and A2DP checks.
     */
    HandsFreeType resolveHandsFreeType(@Nullable AudioManager audioManager, @Nullable
            HeadsetEventChanged newEvent) {
        HandsFreeType newHandsFree;

        // Without an AudioManager, every caller gets NONE.
        if (audioManager == null) {
            EQLog.w(TAG, "Failed to get AudioManager, we won't be able to properly define " +
                    "HandsFree Type");
            newHandsFree = HandsFreeType.NONE;
        } else {
            boolean wiredHeadsetOn = audioManager.isWiredHeadsetOn();
            boolean bluetoothScoOn = audioManager.isBluetoothScoOn();
            boolean speakerPhoneOn = audioManager.isSpeakerphoneOn();
            boolean inCommunicationMode = isInCommunicationMode(audioManager);
            boolean bluetoothA2DP = audioManager.isBluetoothA2dpOn();

            if (newEvent != null && newEvent.getConnectionState() == HandsFreeConnectionState
                    .DISCONNECTED) {

                if (bluetoothScoOn && newEvent.getHandsFreeType() != HandsFreeType
                        .BLUETOOTH_HEADSET) {
                    newHandsFree = HandsFreeType.BLUETOOTH_HEADSET;

                } else if (speakerPhoneOn && inCommunicationMode) {
                    newHandsFree = HandsFreeType.SPEAKER;

                } else if (wiredHeadsetOn) {
                    newHandsFree = HandsFreeType.WIRED_HEADSET;

                } else if (bluetoothA2DP && newEvent.getHandsFreeType() != HandsFreeType
                        .BLUETOOTH_A2DP) {
                    newHandsFree = HandsFreeType.BLUETOOTH_A2DP;
                } else {
                    newHandsFree = HandsFreeType.NONE;
                }

            } else {
                if (bluetoothScoOn) {
                    newHandsFree = HandsFreeType.BLUETOOTH_HEADSET;

                } else if (speakerPhoneOn && inCommunicationMode) {
                    newHandsFree = HandsFreeType.SPEAKER;

                } else if (wiredHeadsetOn) {
                    newHandsFree = HandsFreeType.WIRED_HEADSET;

                } else if (bluetoothA2DP) {
                    newHandsFree = HandsFreeType.BLUETOOTH_A2DP;
                } else {
                    newHandsFree = HandsFreeType.NONE;
                }
            }
        }
        return newHandsFree;
    }

    /**
     * Detect if we are ringing, in a call or in communication mode.
     *
     * @param audioManager connect to the Android Audio Manager
     * @return true if we on communication mode, false otherwise
     */
    private boolean isInCommunicationMode(@NonNull AudioManager audioManager) {
        // Ringtone, in-call and in-communication modes count as communication; any other mode
        // returns false, which updateProximitySensorState, start and createDefaultModel rely on.
        if (audioManager.getMode() != AudioManager.MODE_RINGTONE &&
                audioManager.getMode() != AudioManager.MODE_IN_CALL &&
                audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
            return false;
        }

        EQLog.d(TAG, "AudioManager detected current Mode = " + DebugFormat.format(audioManager.getMode()));
        return true;
    }

    /**
     * Create a model with default value, initializing everything at it's entry points.
     * Used when no model has been persisted yet.
     *
     * @param slot the slot that needed to be initialized
     * @return the default HandsFreeDetectionModel model
     */
    @NonNull
    private HandsFreeDetectionModel createDefaultModel(int slot) {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        HandsFreeDetectionModel.Builder builder = new HandsFreeDetectionModel.Builder();

        // Creating common for default model
        long timestamp = System.currentTimeMillis();
        // The hands-free type, screen state and call status of a new model all reflect the device
        // at the moment it is created.
        HandsFreeType handsFreeType = resolveHandsFreeType(audioManager, null);
        boolean screenON = ScreenKpiProvider.isScreenOn(getContext());

        builder.setTimestamp(timestamp);
        builder.setHandsFreeType(handsFreeType);
        builder.setScreenOn(screenON);
        // Proximity is unknown until the first sensor reading arrives during a call or with the
        // screen on.
        builder.setProximityType(ProximityType.UNKNOWKN);
        builder.setSimSlotIdentifier(slot);


        // Creating manager scope model fields.
        if (audioManager != null && isInCommunicationMode(audioManager)) {
            builder.setCallStatus(HandsFreeVoiceStatus.DURING_VOICE_CALL);
        } else {
            builder.setCallStatus(HandsFreeVoiceStatus.WITHOUT_VOICE_CALL);
        }

        // Fills a radio part for this slot; its network technology seeds both the network
        // generation and the radio bearer generation.
        EQRadioKpiPart kpiPart = kpiProviderService.fillKpiForSlot(slot, new EQRadioKpiPart());
        builder.setNetstate(kpiPart.getNetState());
        builder.setNetworkGeneration(kpiPart.getNetworkTechnology());
        builder.setRadioBearerGeneration(kpiPart.getNetworkTechnology());

        // If the provider returns no Wi-Fi part, the status becomes UNKNOWN instead of being left
        // unset.
        EQWiFiKpiPart wiFiPart = kpiProviderService.fillKpi2(new EQWiFiKpiPart());
        if (wiFiPart != null) {
            builder.setWiFiStatus(wiFiPart.getStatus());
        } else {
            builder.setWiFiStatus(EQWiFiStatus.UNKNOWN);
        }

        // Likewise, a missing activity part gives UNKNOWN.
        EQActivityKpiPart activityPart = kpiProviderService.fillKpi2(new EQActivityKpiPart());
        if (activityPart != null) {
            builder.setActivityType(activityPart.getActivityType());
        } else {
            builder.setActivityType(EQActivityType.UNKNOWN);
        }

        return builder.build();
    }

    // Sends the model as a kpi when it lasted at least the configured minimum duration
    private void sendKpi(@NonNull HandsFreeDetectionModel hfModel) {
        // The minimum is configured in seconds and the duration is in milliseconds. With a minimum
        // of 5, a model of 5000 ms is sent and one of 4999 ms is dropped.
        if(hfModel.getDuration() >= (getConfig().getMinDurationSeconds() * 1000)) {
            Bundle b = new Bundle();
            // The extra bundle marks the envelope as a result before the KPI is passed to the
            // dispatcher with the device information.
            b.putSerializable("isResult", true);
            EQHandsFreeKpi hfDetectionEqKpi = new EQHandsFreeKpi(hfModel);
            KpiDispatcher.finalizeTask(new ResultEnvelope(hfDetectionEqKpi, b), kpiProviderService.getDeviceInfo());
        }
    }

    @Override
    public String getName() {
        // Matches the identifier that the KPI callback returns.
        return "HandsFreeDetectionService";
    }

}
