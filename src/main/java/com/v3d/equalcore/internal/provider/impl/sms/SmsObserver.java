/*
 * Watches the SMS content provider and turns each detected change into an EQSmsEvent for a
 * SmsEventListener. The constructor takes a baseline of the newest row and the row count for six
 * message types. On each onChange, detectChange re-queries every type, compares it with the stored
 * baseline and keeps the last type that looks like a new message. buildEvent then wraps that row
 * as a DATABASE event, with state and direction derived from its type column. The per-type record
 * and count fields are shared between calls and rewritten by every onChange, so a change is judged
 * only against the previous snapshot.
 */
package com.v3d.equalcore.internal.provider.impl.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.AnonymousFilter;
import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * The content observer
 * Call to the listener every time the database detects a change.
 */
class SmsObserver extends ContentObserver {
    // The context
    @NonNull
    private final Context context;
    // The listener
    @NonNull
    private final SmsEventListener listener;

    // The service
    @NonNull
    private final KpiProviderService recorder;

    // The column names and message types
    @NonNull
    private final SmsColumnNames folders;

    // The inbox record
    @Nullable
    private SmsMessageRecord inboxRecord;
    // The inbox size
    private int inboxCount;
    // The sent record
    @Nullable
    private SmsMessageRecord sentRecord;
    // The sent size
    private int sentCount;
    // The draft record
    @Nullable
    private SmsMessageRecord draftRecord;
    // The draft size
    private int draftCount;
    // The outbox record
    @Nullable
    private SmsMessageRecord outboxRecord;
    // The outbox size
    private int outboxCount;
    // The failed record
    @Nullable
    private SmsMessageRecord failedRecord;
    // The failed size
    private int failedCount;
    // The queued record
    @Nullable
    private SmsMessageRecord queuedRecord;
    // The queued size
    private int queuedCount;

    // The anonymous filter
    @NonNull
    private final KpiAnonymousFilter anonymousFilter;

    /** Constructor **/
    SmsObserver(@NonNull Context context, @NonNull SmsEventListener listener, @NonNull KpiProviderService recorder, @NonNull KpiAnonymousFilter anonymousFilter) {
        // ContentObserver takes a Handler here, so the listener also serves as the Handler on
        // which change notifications are dispatched.
        super(listener);

        this.context = context;
        this.listener = listener;
        this.recorder = recorder;

        this.anonymousFilter = anonymousFilter;

        // Load folders
        folders = new SmsColumnNames();

        // Load the sizes
        // INBOX
        inboxRecord = queryLastSms(folders.inboxMessageType());
        // Each type gets a baseline before any notification arrives. Without it, records would
        // start null and counts 0, and the first onChange would report every non-empty folder as
        // new.
        inboxCount = countSms(folders.inboxMessageType());

        // SENT
        sentRecord = queryLastSms(folders.sentMessageType());
        sentCount = countSms(folders.sentMessageType());

        // DRAFT
        draftRecord = queryLastSms(folders.draftMessageType());
        draftCount = countSms(folders.draftMessageType());

        // OUTBOX
        outboxRecord = queryLastSms(folders.outboxMessageType());
        outboxCount = countSms(folders.outboxMessageType());

        // FAILED
        failedRecord = queryLastSms(folders.failedMessageType());
        failedCount = countSms(folders.failedMessageType());

        // QUEUED
        queuedRecord = queryLastSms(folders.queuedMessageType());
        queuedCount = countSms(folders.queuedMessageType());
    }

    /** Build the {@link EQSmsEvent} **/
    @Nullable
    private EQSmsEvent buildEvent(@NonNull SmsMessageRecord record) {
        // The event timestamp is the time of detection, not the row's date column.
        long timestamp = System.currentTimeMillis();
        // Build the new event
        EQSmsEvent event = null;
        // A row without a readable integer id yields no event, and onChange then notifies nobody.
        if (record.getSmsId() != null) {

            Long subId = record.getSubId();
            // A missing sub id becomes -1, which EQSmsEvent compares against the SIM identifiers,
            // falling back to slot 0 when none matches. The transport type is passed as null.
            event = new EQSmsEvent(
                    com.v3d.equalcore.internal.provider.impl.sms.EQSmsEvent.Provider.DATABASE,
                    record.getSmsId(),
                    timestamp,
                    record.getAddress(),
                    record.getBody(),
                    toSmsState(record.getType()),
                    toDirection(record.getType()),
                    null,
                    subId != null ? subId.intValue() : -1,
                    context,
                    recorder,
                    anonymousFilter
            );
        }
        return event;
    }

    /** Get the state of a SMS message type **/
    @NonNull
    private EQSmsEvent.State toSmsState(@Nullable Integer type) {
        // Types 1 and 2 both map to TRANSFERED, so the state alone does not separate inbox from
        // sent; the direction does. A null type or any value outside 1 to 6 stays UNKNOWN.
        EQSmsEvent.State result = EQSmsEvent.State.UNKNOWN;
        if (type != null) {
            switch (type) {
                // Inbox
                case 1 :
                    result = EQSmsEvent.State.TRANSFERED;
                    break;
                // Sent
                case 2 :
                    result = EQSmsEvent.State.TRANSFERED;
                    break;
                // Draft
                case 3:
                    result = EQSmsEvent.State.DRAFT;
                    break;
                // Failed
                case 5:
                    result = EQSmsEvent.State.FAILED;
                    break;
                // Outbox
                case 4:
                    result = EQSmsEvent.State.TRANSFERING;
                    break;
                // Queued
                case 6:
                    result = EQSmsEvent.State.WAITING;
                    break;

                // By default
                default:
                    // Nothing
                    break;
            }
        }
        return result;
    }

    /** Get a Boolean from a specific column **/
    @Nullable
    private Boolean getBooleanColumn(@NonNull Cursor cursor, @NonNull String columnName) {

        Boolean result = null;

        // Returns null when the column is missing or its cell is not integer-typed, including SQL
        // NULL. Any positive integer counts as true, so 0 and negatives give false.
        int index = cursor.getColumnIndex(columnName);
        if (index >= 0 && cursor.getType(index) == Cursor.FIELD_TYPE_INTEGER) {
            result = cursor.getInt(index) > 0;
        }
        return result;
    }

    /** Get a Long from a specific column **/
    @Nullable
    private Long getLongColumn(@NonNull Cursor cursor, @NonNull String columnName) {

        Long result = null;

        int index = cursor.getColumnIndex(columnName);
        // Uses the same missing-or-non-integer rule as the other getters. Reading as long keeps
        // 64-bit values such as millisecond dates whole.
        if (index >= 0 && cursor.getType(index) == Cursor.FIELD_TYPE_INTEGER) {
            result = cursor.getLong(index);
        }
        return result;
    }

    /** Get a String from a specific column **/
    @Nullable
    private String getStringColumn(@NonNull Cursor cursor, @NonNull String columnName) {

        String result = null;

        int index = cursor.getColumnIndex(columnName);
        // Only text-typed cells are returned; a numeric cell in this column yields null and is not
        // converted to text.
        if (index >= 0 && cursor.getType(index) == Cursor.FIELD_TYPE_STRING) {
            result = cursor.getString(index);
        }
        return result;
    }

    /** Get an Int from a specific column **/
    @Nullable
    private Integer getIntColumn(@NonNull Cursor cursor, @NonNull String columnName) {

        Integer result = null;

        int index = cursor.getColumnIndex(columnName);
        // Unlike getLongColumn this reads an int, and it is used for id, thread, person, protocol,
        // status, type and error code.
        if (index >= 0 && cursor.getType(index) == Cursor.FIELD_TYPE_INTEGER) {
            result = cursor.getInt(index);
        }
        return result;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    /** On change detected ! **/
    @Override
    public void onChange(boolean selfChange) {
        EQLog.v("V3D-EQ-SMS-SLM", "onChange ("+ selfChange +") at "+System.currentTimeMillis());
        // detectChange must run on every notification because it also refreshes the stored
        // baselines. A null result means no type showed a new newest row.
        SmsMessageRecord record = detectChange();
        if (record != null) {

            // DEBUG
            EQLog.i("V3D-EQ-SMS-SLM", "SMS detected : " + record);

            // Send the last status change
            final EQSmsEvent sms = buildEvent(record);
            if (sms != null) {
                // Send to the listener
                listener.onNewEvent(sms);
            }
        } else {

            // DEBUG
            EQLog.w("V3D-EQ-SMS-SLM", "Unknown type change");
        }
        // Calling super
        super.onChange(selfChange);
    }

    /** Detect if something changes **/
    @Nullable
    private SmsMessageRecord detectChange() {

        // The six checks below run in a fixed order and each overwrites currentChange when it
        // fires. When several types change in one notification, the last one wins, in the order
        // inbox, outbox, queued, sent, draft, failed.
        SmsMessageRecord currentChange = null;

        // Save the last inbox record
        SmsMessageRecord lastRecord = inboxRecord;

        // Save the inbox count
        int lastCount = inboxCount;

        // Update
        inboxCount = countSms(folders.inboxMessageType());
        inboxRecord = queryLastSms(folders.inboxMessageType());

        // Perform the comparison
        if (inboxCount < lastCount || inboxRecord == null || inboxRecord.equals(lastRecord)) {
            EQLog.d("V3D-EQ-SMS-SLM", "Inbox deletion detected !");
        } else {
            EQLog.d("V3D-EQ-SMS-SLM", "[INBOX] [" + lastRecord + "] -> [" + inboxRecord + "]");
            currentChange = inboxRecord;
        }

        // Save the last outbox record
        lastCount = outboxCount;
        outboxCount = countSms(folders.outboxMessageType());
        lastRecord = outboxRecord;
        outboxRecord = queryLastSms(folders.outboxMessageType());

        // Perform the comparison
        if (outboxCount < lastCount || outboxRecord == null || outboxRecord.equals(lastRecord)) {
            EQLog.d("V3D-EQ-SMS-SLM", "Outbox deletion detected !");
        } else {
            EQLog.d("V3D-EQ-SMS-SLM", "[OUTBOX] [" + lastRecord + "] -> [" + outboxRecord + "]");
            currentChange = outboxRecord;
        }


        // Save the last queued record
        lastCount = queuedCount;
        queuedCount = countSms(folders.queuedMessageType());
        lastRecord = queuedRecord;
        queuedRecord = queryLastSms(folders.queuedMessageType());

        // Perform the comparison
        if (queuedCount < lastCount || queuedRecord == null || queuedRecord.equals(lastRecord)) {
            EQLog.d("V3D-EQ-SMS-SLM", "Queued deletion detected !");
        } else {
            EQLog.d("V3D-EQ-SMS-SLM", "[QUEUED] [" + lastRecord + "] -> [" + queuedRecord + "]");
            currentChange = queuedRecord;
        }


        // Save the last sent record
        lastCount = sentCount;
        sentCount = countSms(folders.sentMessageType());
        lastRecord = sentRecord;
        sentRecord = queryLastSms(folders.sentMessageType());

        // Perform the comparison
        if (sentCount > lastCount && sentRecord != null && !sentRecord.equals(lastRecord)) {
            EQLog.d("V3D-EQ-SMS-SLM", "[SENT] [" + lastRecord + "] -> [" + sentRecord + "]");
            currentChange = sentRecord;
        } else {
            EQLog.d("V3D-EQ-SMS-SLM", "Sent deletion detected !");
        }


        // Save the last draft record
        lastCount = draftCount;
        draftCount = countSms(folders.draftMessageType());
        lastRecord = draftRecord;
        draftRecord = queryLastSms(folders.draftMessageType());

        // Perform the comparison
        if (draftCount > lastCount && draftRecord != null && !draftRecord.equals(lastRecord)) {
            EQLog.d("V3D-EQ-SMS-SLM", "[DRAFT] [" + lastRecord + "] -> [" + draftRecord + "]");
            currentChange = draftRecord;
        } else {
            EQLog.d("V3D-EQ-SMS-SLM", "Draft deletion detected !");
        }

        // Save the last failed record
        lastCount = failedCount;
        failedCount = countSms(folders.failedMessageType());
        lastRecord = failedRecord;
        failedRecord = queryLastSms(folders.failedMessageType());

        // Perform the comparison
        if (failedCount > lastCount && failedRecord != null && !failedRecord.equals(lastRecord)) {
            EQLog.d("V3D-EQ-SMS-SLM", "[FAILED] [" + lastRecord + "] -> [" + failedRecord + "]");
            currentChange = failedRecord;
        } else {
            EQLog.d("V3D-EQ-SMS-SLM", "Failed deletion detected !");
        }
        return currentChange;
    }

    /** Count the number of SMS **/
    private int countSms(int dbFolder) {
        // The count(_id) projection filtered on the type column makes the provider return one row
        // holding one integer. A null cursor or an empty result gives 0, which the next comparison
        // sees as a folder that has emptied.
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/"), new String[]{"count(_id)"}, "type=?", new String[]{Integer.toString(dbFolder)}, null);
        int count = 0;

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
                cursor.close();
            }
        }
        else {
            EQLog.d("V3D-EQ-SMS-SLM", "Error occurs when get the number of SMS with the type (" + dbFolder + ")");
        }
        return count;
    }

    /** Get the direction of a SMS message type **/
    @NonNull
    private EQDirection toDirection(@Nullable Integer type) {
        // Types 2, 4, 5 and 6 are all OUTGOING and type 1 is INCOMING. Draft type 3 falls to the
        // default and stays UNKNOWN, as do null and any other value.
        EQDirection result = EQDirection.UNKNOWN;
        if (type != null) {
            switch (type) {
                // Inbox
                case 1 :
                    result = EQDirection.INCOMING;
                    break;
                // Outbox
                case 4 :
                    result = EQDirection.OUTGOING;
                    break;
                // Failed
                case 5 :
                    // The device try to send this SMS
                    result = EQDirection.OUTGOING;
                    break;
                // Queued
                case 6 :
                    // The device try to send this SMS
                    result = EQDirection.OUTGOING;
                    break;
                // Sent
                case 2 :
                    result = EQDirection.OUTGOING;
                    break;

                // By default
                default:
                    // Nothing
                    break;
            }
        }
        return result;
    }

    /** Query last folders sms **/
    @Nullable
    private SmsMessageRecord queryLastSms(int dbFolder) {
        // Get cursor
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/"), null, "type=?", new String[]{Integer.toString(dbFolder)}, folders.idColumn() + " DESC");

        // Create a record
        SmsMessageRecord record = null;
        // A null cursor or a type with no rows leaves the record null. detectChange treats a null
        // newest row as no change for that type.
        if (cursor != null) {
            // Read
            if (cursor.getCount() > 0) {

                // The query sorts by the id column in descending order, so the first row is the
                // one with the highest id of that type. The null projection fetches all columns,
                // so each getter below can look up its own column.
                cursor.moveToFirst();

                // Read SMS
                Integer id = getIntColumn(cursor, folders.idColumn());

                Integer threadId = getIntColumn(cursor, folders.threadIdColumn());

                Integer person = getIntColumn(cursor, folders.personColumn());

                Long date = getLongColumn(cursor, folders.dateColumn());

                Integer protocol = getIntColumn(cursor, folders.protocolColumn());

                Boolean read = getBooleanColumn(cursor, folders.readColumn());

                Integer status = getIntColumn(cursor, folders.statusColumn());

                Integer type = getIntColumn(cursor, folders.typeColumn());

                Boolean replyPathPresent = getBooleanColumn(cursor, folders.replyPathPresentColumn());

                Boolean locked = getBooleanColumn(cursor, folders.lockedColumn());

                Integer errorCode = getIntColumn(cursor, folders.errorCodeColumn());

                Long subId = getLongColumn(cursor, folders.subIdColumn());

                // Subject and body pass through StringUtils2.maskString whatever the anonymous
                // filter says. Only the address depends on the filter.
                String subject = StringUtils2.maskString(getStringColumn(cursor, folders.subjectColumn()));

                String body = StringUtils2.maskString(getStringColumn(cursor, folders.bodyColumn()));

                // The address is only read when the phone number may be shown
                String address = null;
                // When anonymity applies, the address stays null, so the event built from this
                // record carries a null number.
                if (!anonymousFilter.shouldBeAnonymous(AnonymousFilter.PHONE_NUMBER)){
                    address = getStringColumn(cursor, folders.addressColumn());
                }

                // Create the new record
                record = new SmsMessageRecord(id, threadId, address, person, date, protocol, read, status, type, replyPathPresent, subject, body, locked, errorCode, subId);
            }
            // Close cursor
            cursor.close();
        }
        else {
            EQLog.d("V3D-EQ-SMS-SLM", "Error occurs when get SMS of type (" + dbFolder + ")");
        }

        // Return the last record or null
        return record;
    }
}
