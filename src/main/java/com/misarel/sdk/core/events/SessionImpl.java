/*
 * Records a session ("moment") of events, taking the time and, if available, the device location
 * when it is built. close() puts the session on a static queue and schedules a background task
 * that writes queued sessions and their events to SQLite, and starts a sync right away when fast
 * logging or no-batching is set. The sync worker runs upload(), which reads saved rows in batches
 * of up to 50 through getPackage, uploads them, deletes them and stores the telemetry config the
 * server returns. The static ids lastUploadedSessionId and lastSavedSessionId are shared by all
 * sessions and set the id range each batch reads. Jackson serializes only the fields marked
 * @JsonProperty.
 */
package com.misarel.sdk.core.events;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.android.sqlite.SQLBinders;
import com.misarel.mx.android.sqlite.SQLiteReadSession;
import com.misarel.mx.android.sqlite.SQLiteWriteSession;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.apm.ApmTrace;
import com.misarel.mx.java.apm.Event;
import com.misarel.mx.java.apm.EventTag;
import com.misarel.mx.java.apm.LogLevel;
import com.misarel.mx.java.data.Loggable;
import com.misarel.sdk.androidlib.services.LocationService;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.SdkDebugProperties;
import com.misarel.sdk.api.SdkProperties;
import com.misarel.sdk.api.SdkTime;
import com.misarel.sdk.api.events.EventType;
import com.misarel.sdk.api.events.Session;
import com.misarel.sdk.api.events.SessionType;
import com.misarel.sdk.api.events.TelemetryConfig;
import com.misarel.sdk.api.util.PeriodicTask;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.javalib.callbacks.ServiceResult;
import com.misarel.sdk.javalib.data.DataObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class SessionImpl<T extends EventType, E extends Event<E>> implements Session<T, E>, Cloneable {

    @JsonProperty
    private Integer typeId;

    @JsonProperty
    private long startTime;

    @JsonProperty
    private long timeZoneOffset;

    /**
     * Nanosecond timer reading from SdkTime taken when the session opens.
     */
    @JsonProperty
    private long startTimer;

    @JsonProperty
    private long stopTimer;

    @JsonProperty
    private Integer scheduleId;

    @JsonProperty
    private Integer imageId;

    @JsonProperty
    @Loggable
    private String typeName;

    // null, if location not available
    @JsonProperty
    private Long locationTime;

    @JsonProperty
    private Double latitude;

    @JsonProperty
    private Double longitude;

    /**
     * Kilometres per hour; for example, a location speed of 10 m/s is stored as 36.0.
     */
    @JsonProperty
    private Double speed;

    /**
     * Location accuracy, stored as a radius.
     */
    @JsonProperty
    private Double radius;

    @JsonProperty
    private Double altitude;

    @JsonProperty
    private Double bearing;

    /**
     * Holds only events added while the session was open and not flagged by skipSending.
     */
    @JsonProperty
    private List<EventImpl<?>> events;

    @JsonProperty
    private Integer appVersion;

    @JsonProperty
    private String traceId;

    private boolean closed;
    /**
     * Row id of this session in A_Moments, set by the insert in saveDb or read back in getPackage.
     */
    private Long recordId;
    /**
     * Set only after a successful commit, so a session already written is not inserted a second
     * time.
     */
    private boolean saved;

    private SessionType sessionType;

    /**
     * Makes flushCache run on one thread at a time, so queued sessions are drained and saved one
     * after another.
     */
    private static final Object cacheLock = new Object();
    private static final int MAX_UPLOAD_BATCHES = 3;
    private static final int MAX_MOMENT_AGE = 14; // maximum age in terms of days
    /**
     * Inclusive upper bound for getPackage, moved forward after each commit. It starts at 0 in
     * each process, so getPackage selects nothing until a session has been saved in this process.
     */
    private static long lastSavedSessionId;
    /**
     * Exclusive lower bound for getPackage, moved forward only after a batch uploads successfully.
     */
    private static long lastUploadedSessionId;
    private static final long UPLOAD_BATCH_SIZE = 50;
    /**
     * Null until the debug property reports a value; while it is null, noBatching decides whether
     * close() syncs right away.
     */
    private static Boolean fastServerLogging;
    private static boolean noBatching; // batching configuration from the telemetry config
    /**
     * Closed sessions that have events and are waiting to be written. close() adds to it and
     * flushCache drains it.
     */
    private static final ConcurrentLinkedQueue<SessionImpl<?, ?>> sessionCache = new ConcurrentLinkedQueue<>();

    @Override
    public long getStartTime() {
        return startTime;
    }

    //////////////////
    // Constructors //
    //////////////////

    SessionImpl() {
    }

    // for APM support
    SessionImpl(ApmTrace trace) {
        // Opens an APM-type session and tags it with the trace's id.
        this(SessionType.APM);
        traceId = trace.getApmTraceId();
    }

    public void setTypeName(String name) {
        typeName = name;
    }

    /**
     * Takes type, app build, time and location once, when the session opens.
     */
    SessionImpl(SessionType sessionType) {
        this.sessionType = sessionType;
        this.typeId = sessionType.getTypeId();
        this.typeName = sessionType.getTypeName();
        this.appVersion = Sdk.env().getAppInfo().getBuild();

        // A single time snapshot, so startTime, startTimer and timeZoneOffset all come from the
        // same reading.
        SdkTime time = Sdk.priv().getCurrentTime();
        startTime = time.getServerTimeMillis();
        startTimer = time.getNanoStartTime();
        timeZoneOffset = time.getTimeZoneMillis();

        Location location = LocationService.getCurrentLocation();
        if (location != null) {
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
            this.speed = location.hasSpeed() ? location.getSpeed() * 3.6 : null; // location.getSpeed() returns m/s; we want km/h
            this.radius = location.hasAccuracy() ? ((double) location.getAccuracy()) : null;
            this.altitude = location.hasAltitude() ? location.getAltitude() : null;
            this.bearing = location.hasBearing() ? (double) location.getBearing() : null;
            // The fix time is converted to server time so it matches startTime.
            this.locationTime = time.toServerTimeMillis(location.getTime());
        }

        // A new session starts open with an empty event list.
        this.events = new ArrayList<>();
        this.closed = false;
        Logger.DIRECT.d("Server Event Logging", "Opened " + sessionType.name() + " session.");
    }

    @Override
    public Event<E> startEvent(T type, Integer value, String message,  EventTag... tags) {
        EventImpl<E> event = new EventImpl<E>(type, value, message,  tags);
        addEvent(event);
        return event;
    }

    @Override
    public Session<T, E> append(T type, Integer value, String message,  EventTag... tags) {
        EventImpl<E> event = new EventImpl<E>(type, value, message,  tags);
        addEvent(event);
        return this;
    }

    /**
     * Once the session is closed, or when an event is flagged by skipSending, the event is
     * silently dropped; the session is returned either way.
     */
    public Session<T, E> addEvent(EventImpl<?> e) {
        if (!closed) {
            if (!e.skipSending()) {
                events.add(e);
            }
        }
        return this;
    }

    @Override
    public void close() {
        // After this, addEvent ignores new events. A session with no events is never queued, so
        // nothing of it is saved.
        closed = true;
        Logger.DIRECT.d("Server Event Logging", "Closed " + sessionType.name() + " session.");
        if (events.size() > 0) {
            // Queued before the task is scheduled, so any flush that runs later, this task's or
            // another one, finds it.
            sessionCache.add(this);
            Sdk.priv().addBackgroundTask(() -> {
                flushCache();
                // For example, with fastServerLogging null and noBatching true a sync is started;
                // with fastServerLogging false it is not, even if noBatching is true, and the
                // periodic uploader handles it later.
                if (fastServerLogging == null ? noBatching : fastServerLogging) {
                    serverSync();
                }
            });
        }
    }

    /**
     * Polls and saves sessions until the queue is empty, holding cacheLock for the whole drain.
     */
    static void flushCache() {
        synchronized (cacheLock) {
            while(true) {
                SessionImpl<?,?> session = sessionCache.poll();
                if (session == null)
                    break;
                session.saveDb();
            }
        }
    }

    /**
     * Writes the moment row and then each event row inside one write session. Failures are logged
     * and leave saved false and lastSavedSessionId unchanged.
     */
    private void saveDb() {
        try (SQLiteWriteSession s = SQLMoments.get().openWriteSession(this)) {
            if (saved) {return;}

            ContentValues values = new ContentValues();

            values.put("typeId", typeId);
            values.put("startTime", startTime);
            values.put("timeZoneOffset", timeZoneOffset);
            values.put("startTimer", startTimer);
            values.put("stopTimer", stopTimer);
            values.put("scheduleId", scheduleId);
            values.put("imageId", imageId);
            values.put("locationTime", locationTime);
            values.put("latitude", latitude);
            values.put("longitude", longitude);
            values.put("bearing", bearing);
            values.put("altitude", altitude);
            values.put("radius", radius);
            values.put("speed", speed);
            values.put("appVersion", appVersion);
            values.put("typeName", typeName);
            values.put("traceId", traceId);

            // The insert supplies the row id first, so every event's momentId can refer to it.
            recordId = s.insert(SQLMoments.TABLE_MOMENTS, values);
            if (events != null) {
                for (EventImpl<?> evt : events) {
                    evt.setMomentId(recordId);
                    evt.save(s);
                }
            }

            s.commit();
            // The upper bound moves only after the commit, so getPackage never asks for rows that
            // are not committed yet.
            lastSavedSessionId = recordId;
            saved = true;
        } catch (Exception e) {
            SQLiteWriteSession.Log.w(e);
        }
    }

    /**
     * Reads up to batchSize moments whose _id lies in (lastUploadedSessionId, lastSavedSessionId]
     * and that started within the last 14 days, in id order, each with its events. For example,
     * with bounds 100 and 180 and all rows recent, it returns ids 101 to 150. When nothing
     * matches, the package gets Long.MAX_VALUE as its minimum and the old upload bound as its last
     * id. Read errors are logged and whatever was read is returned.
     */
    private static MomentsPackage getPackage(Long batchSize) {

        long nextSavedSessionId = lastSavedSessionId;
        long nextUploadedSessionId = lastUploadedSessionId;
        long minSessionId = Long.MAX_VALUE;
        long lastReadSessionId = nextUploadedSessionId;

        List<SessionImpl<?, ?>> sessions = new ArrayList<>();

        try (SQLiteReadSession s = SQLMoments.get().openReadSession()) {
             Cursor momentCursor = s.rawQuery(
                    " SELECT * FROM " + SQLMoments.TABLE_MOMENTS +
                            " WHERE _id > ? AND _id <= ?" +
                            " AND startTime >= ?" +
                            " ORDER BY _id LIMIT " + batchSize.toString(),
                            Long.toString(nextUploadedSessionId),
                            Long.toString(nextSavedSessionId),
                            Long.toString(Sdk.priv().getCurrentTime().getServerTimeMillis() - MAX_MOMENT_AGE * SdkTime.DAY));

             momentCursor.moveToFirst();
            while (!momentCursor.isAfterLast()) {
                SessionImpl<?, ?> session = new SessionImpl<>();

                // The column indexes follow the column order of the A_Moments CREATE statement in
                // SQLMoments; both must change together.
                session.recordId = SQLBinders.getLong(momentCursor, 0);
                session.typeId = momentCursor.getInt(1);
                session.startTime = momentCursor.getLong(2);
                session.timeZoneOffset = momentCursor.getLong(3);
                session.startTimer = momentCursor.getLong(4);
                session.stopTimer = momentCursor.getLong(5);
                session.scheduleId = SQLBinders.getInteger(momentCursor, 6);
                session.imageId = SQLBinders.getInteger(momentCursor, 7);
                session.locationTime = SQLBinders.getLong(momentCursor, 8);
                session.latitude = SQLBinders.getDouble(momentCursor, 9);
                session.longitude = SQLBinders.getDouble(momentCursor, 10);
                session.bearing = SQLBinders.getDouble(momentCursor, 11);
                session.altitude = SQLBinders.getDouble(momentCursor, 12);
                session.radius = SQLBinders.getDouble(momentCursor, 13);
                session.speed = SQLBinders.getDouble(momentCursor, 14);
                session.appVersion = SQLBinders.getInteger(momentCursor, 15);
                session.typeName = momentCursor.getString(16);
                session.traceId = momentCursor.getString(17);

                session.events = EventImpl.load(session.recordId);
                sessions.add(session);
                // Tracks the highest and lowest ids in the batch for the package range.
                if (session.recordId > lastReadSessionId)
                    lastReadSessionId = session.recordId;
                if (session.recordId < minSessionId)
                    minSessionId = session.recordId;

                momentCursor.moveToNext();
            }
        } catch (Exception e) {
            SQLiteReadSession.Log.w(e);
        }
        return new MomentsPackage(sessions, minSessionId, lastReadSessionId);
    }

    /**
     * Deletes moment rows with ids from firstMomentId to lastMomentId, both ends included.
     */
    public static void clearUploadedRecords(Long firstMomentId, Long lastMomentId) {
        try (SQLiteWriteSession s = SQLMoments.get().openWriteSession("Clearing Moments that have been forwarded to the server")) {
            s.execSQL("DELETE FROM " + SQLMoments.TABLE_MOMENTS + " WHERE _id >= ? AND _id <= ?", firstMomentId, lastMomentId);
            s.commit();
        } catch (Exception e) {
            SQLiteWriteSession.Log.w(e);
        }
    }

    /**
     * Runs up to maxBatches rounds and stops at the first upload that fails. Each successful round
     * moves the lower bound, deletes the uploaded rows and stores the telemetry config from the
     * server's response.
     */
    private static void upload(int maxBatches) {
        for (int i = 0; i < maxBatches; i++) {
            MomentsPackage mp = getPackage(UPLOAD_BATCH_SIZE);
            if (!mp.uploadMoments())
                break;
            lastUploadedSessionId = mp.getLastMomentId();
            // Starting at 0 also removes older rows that getPackage skipped because they were more
            // than 14 days old.
            clearUploadedRecords(/* moment with recordId = */ 0L, mp.getLastMomentId());
            Sdk.conf().setProperty(SdkProperties.TELEMETRY, mp.getResponse().getTelemetryConfig());
        }
    }

    /**
     * Uploads just this moment immediately.
     * @param callback notified about the result of the upload, may be null
     * @return this session
     */
    @Override
    public Session<T, E> uploadNow(ServiceCallback<Void> callback) {
        // A closed session gets OPERATION_NOT_ALLOWED, and an open one with no events reports
        // success without uploading. Otherwise a copy is uploaded, and this session stays open and
        // unsaved.
        if (closed) {
            if (callback != null) {callback.onFailure(new ServiceFailure(ServiceResult.OPERATION_NOT_ALLOWED, "Closed Moments cannot be separately uploaded"));}
        } else if (events.size() > 0) {
            MomentsPackage mp = new MomentsPackage();
            // The copy keeps events added after this call out of the upload.
            mp.addMoment((SessionImpl) this.clone());
            mp.uploadNow(callback);
        } else if (callback != null) {
            callback.onSuccess(null);
        }
        return this;
    }

    /**
     * Creates a deep copy of this session and the contained event objects
     * @return the copy
     */
    @NonNull
    @Override
    protected synchronized Object clone() {
        // super.clone copies fields shallowly, so the events list is replaced and each event is
        // cloned into it. The copy's closed flag matches the original's, and uploadNow clones only
        // open sessions.
        try {
            SessionImpl<T, E> clone = (SessionImpl<T, E>) super.clone();
            clone.events = new ArrayList<>();
            for (EventImpl<?> event : events) {
                clone.addEvent(event.clone());
            }

            return clone;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public static void enableEventUploader() {

        // add config listener for logging level programmatic settings here
        Sdk.conf().addObserver(SdkProperties.TELEMETRY, new DataObserver<TelemetryConfig>() {
            @Override
            public void update(TelemetryConfig telemetryConfig) {
                // Debuggable builds use the debug logging level from the telemetry config.
                LogLevel.setLoggingLevel(Sdk.env().isDebuggable() ? telemetryConfig.getDebugLoggingLevel() : telemetryConfig.getLoggingLevel());
                LogLevel.setSamplingRate(telemetryConfig.getSamplingRate());
                // A missing noBatching value counts as false.
                noBatching = telemetryConfig.noBatching() != null && telemetryConfig.noBatching();
            }
        });

        // The fast-logging property is observed only in debuggable builds, so in other builds
        // fastServerLogging stays null.
        if (Sdk.env().isDebuggable()) {
            Sdk.conf().addObserver(SdkDebugProperties.FAST_SERVER_LOGGING, new DataObserver<Boolean>() {
                @Override
                public void update(Boolean fastServerLogging) {
                    SessionImpl.fastServerLogging = fastServerLogging;
                }
            });
        }

        Sdk.priv().addPeriodicTask(new EventUploader());
    }

    /**
     * Only asks WorkManager for a sync and always reports OK; the upload itself happens in
     * ServerSyncWorker.
     */
    private static class EventUploader implements PeriodicTask {
        @Override
        public ServiceResult call() throws Exception {
            serverSync();
            return ServiceResult.OK;
        }
    }

    /**
     * Uploads up to three batches, so at most 150 moments per run, and reports success even when
     * an upload failed.
     */
    public static class ServerSyncWorker extends Worker {

        public ServerSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @NonNull
        @Override
        public Result doWork() {
            upload(MAX_UPLOAD_BATCHES);
            Logger.DIRECT.d(this.getClass().getSimpleName(), "Finished Work Task for uploading Moments");
            return Result.success();
        }
    }

    /**
     * Enqueues unique work that needs a connected network. With KEEP, a request made while a sync
     * is already pending or running is dropped.
     */
    public static void serverSync() {
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ServerSyncWorker.class).setConstraints(constraints).build();
        WorkManager.getInstance(Sdk.env().getApplication()).enqueueUniqueWork(ServerSyncWorker.class.getCanonicalName(), ExistingWorkPolicy.KEEP, request);
    }

    @NonNull
    @Override
    public String toString() {
        // Produces the type id, then a colon and each event separated by spaces, for example "3: a
        // b".
        StringBuilder sb = new StringBuilder(typeId + "");
        if (events != null) {
            sb.append(":");
            for (EventImpl<?> p : events) {
                sb.append(" ");
                sb.append(p.toString());
            }
        }
        return sb.toString();
    }
}
