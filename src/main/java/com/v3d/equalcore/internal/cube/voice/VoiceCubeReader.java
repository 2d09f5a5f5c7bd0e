/*
 * Reads the encrypted voice cube database to answer three questions for a period starting at a
 * given date and for one SIM subscription. These are the top contacts ranked by call count or
 * duration, overall call totals with an average duration, and call issues with the latest failed
 * call. The constructor opens the database once; if that fails, the handle stays null and every
 * query method returns its result object unfilled. Each method builds a raw SQL string from the
 * table name, the since value and the subscription id that SimSubscriptionResolver derives from
 * the slot, then copies the summed columns written by VoiceCubeColumns into model objects. The
 * helper is closed only when this object is finalized.
 */
package com.v3d.equalcore.internal.cube.voice;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.telephony.PhoneNumberUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.data.cube.EQContactDetails;
import com.v3d.equalcore.external.manager.result.data.cube.EQTopContactsFiltering;
import com.v3d.equalcore.external.manager.result.data.cube.EQTopContactsGrouping;
import com.v3d.equalcore.internal.provider.impl.applications.volume.SimSubscriptionResolver;
import com.v3d.equalcore.internal.cube.model.ContactDetails;
import com.v3d.equalcore.internal.cube.model.TopContacts;
import com.v3d.equalcore.internal.cube.model.VoiceCallIssues;
import com.v3d.equalcore.internal.cube.model.VoiceGeneralInformation;
import com.v3d.equalcore.internal.storage.encryption.EncryptedDatabaseHelper;

import java.util.Date;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Implements voice cube reader
 */
public class VoiceCubeReader {

    /**
     * The database helper
     */
    private class CubeDatabaseHelper extends EncryptedDatabaseHelper {


        /**
         * Opening and versioning are left to EncryptedDatabaseHelper; this subclass only logs in
         * the create and upgrade callbacks.
         */
        CubeDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Only logs; no table is created by this reader.
            EQLog.v("EQ-V3D-VOICE-CUBE", "CubeDatabase.db needs to be created");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only logs, so an upgrade leaves existing tables and rows as they are.
            EQLog.v("EQ-V3D-VOICE-CUBE", "CubeDatabase.db needs to be upgraded");
        }

    }

    /**
     * The database helper
     */
    @NonNull
    private final CubeDatabaseHelper mDatabaseHelper;

    /**
     * The SQLite database
     */
    @Nullable
    private SQLiteDatabase mDatabase;

    /**
     * The voice cube table name
     */
    @NonNull
    private final String mTableName;

    /**
     * To get the subscription id corresponding to the sim slot.
     */
    @NonNull
    private final SimSubscriptionResolver mSubscriptionIdResolver;


    /**
     * Constructor
     * @param ctxt      The context
     * @param tableName The table name
     */
    public VoiceCubeReader(@NonNull Context ctxt, @NonNull String tableName) {
        mDatabaseHelper = new CubeDatabaseHelper(ctxt, "CubeDatabase.db", null, 15);
        // A failure to open is logged and swallowed, leaving mDatabase null; the query methods
        // check for that and return their empty results rather than throwing.
        try {
            mDatabase = mDatabaseHelper.getReadableDb();
        } catch (Exception ex) {
            EQLog.w("EQ-V3D-VOICE-CUBE", ex.getMessage());
        }
        mTableName = tableName;
        mSubscriptionIdResolver = new SimSubscriptionResolver(ctxt);
    }

    /**
     * Get top contacts.
     * @param grouping Group by count or duration
     * @param filtering Filter by all, incoming, or outgoing directions
     * @param since      Minimum date
     * @return the top contacts
     */
    @NonNull
    public TopContacts getTopContacts(@NonNull EQTopContactsGrouping grouping, @NonNull EQTopContactsFiltering filtering, @Nullable Integer subId, long since, int maxNumberOfContacts) {
        // Returned as created when the database is unavailable or the query finds no rows.
        TopContacts topContacts = new TopContacts();

        // Define the order by
        String orderByColumn;

        // Define where condition
        String whereCondition = "";

        // Picks the ranking column and the extra filter, which starts with AND because it is
        // appended after the DATE clause. For example, Duration with Outgoing orders by
        // OUT_DURATION and keeps only rows with OUT_COUNT > 0. Any filtering other than Outgoing
        // or Incoming ranks by the derived TOTAL_DURATION or TOTAL_COUNT alias with no filter, and
        // any grouping other than Duration uses the count columns.
        if (grouping == EQTopContactsGrouping.Duration) {
            if (filtering == EQTopContactsFiltering.Outgoing) {
                orderByColumn = "OUT_DURATION";
                whereCondition = "AND OUT_COUNT > 0 ";
            } else if (filtering == EQTopContactsFiltering.Incoming) {
                orderByColumn = "IN_DURATION";
                whereCondition = "AND IN_COUNT > 0 ";
            } else {
                orderByColumn = "TOTAL_DURATION";
                whereCondition = "";
            }
        } else {
            if (filtering == EQTopContactsFiltering.Outgoing) {
                orderByColumn = "OUT_COUNT";
                whereCondition = "AND OUT_COUNT > 0 ";
            } else if (filtering == EQTopContactsFiltering.Incoming) {
                orderByColumn = "IN_COUNT";
                whereCondition = "AND IN_COUNT > 0 ";
            } else {
                orderByColumn = "TOTAL_COUNT";
                whereCondition = "";
            }
        }

        // Compute the request
        String request = "SELECT CONTACT AS CONTACT, SUM(IN_DURATION) AS IN_DURATION, SUM(OUT_DURATION) AS OUT_DURATION, SUM(IN_COUNT) AS IN_COUNT, SUM(OUT_COUNT) AS OUT_COUNT, (SUM(IN_DURATION) + SUM(OUT_DURATION)) AS TOTAL_DURATION, (SUM(IN_COUNT) + SUM(OUT_COUNT)) AS TOTAL_COUNT FROM " + mTableName + " WHERE " + "DATE" + " >= " + since + " "
                + whereCondition;
        // Filter on the subscription id (-1, as stored without one, when none is resolved)
        int subscriptionId = mSubscriptionIdResolver.findSubscriptionIdForSlotOrMissing(subId);
        request += "AND " + "SUBSCRIPTION_ID" + " = " + subscriptionId + " ";
        // Rows are grouped by the exact CONTACT string, so differently written forms of one number
        // come back as separate rows and are merged below.
        request += "GROUP BY CONTACT " + "ORDER BY " + orderByColumn + " DESC ";

        // A limit of zero or less adds no LIMIT clause. The limit counts SQL rows, so merging can
        // leave fewer list entries than requested.
        if (maxNumberOfContacts > 0) request += String.format(Locale.US, "LIMIT %d ", maxNumberOfContacts);
        request += ";";
        EQLog.v("EQ-V3D-VOICE-CUBE","getTopContacts:"+request);

        // The request is built and logged before this check, so a missing database still logs the
        // query and then returns the empty result.
        if (mDatabase == null) {
            return topContacts;
        }

        // Execute the request
        Cursor cursor = mDatabase.rawQuery(request,null);
        if (cursor.getCount() > 0) {

            if (cursor.moveToFirst()) {
                do {
                    // Retrieve information
                    ContactDetails contactDetails = new ContactDetails();
                    // Columns are found by the aliases given in the SELECT; the summed counts are
                    // narrowed from long to int.
                    contactDetails.phoneNumber = cursor.getString(cursor.getColumnIndex("CONTACT"));
                    contactDetails.incomingCallDuration = cursor.getLong(cursor.getColumnIndex("IN_DURATION"));
                    contactDetails.outgoingCallDuration = cursor.getLong(cursor.getColumnIndex("OUT_DURATION"));
                    contactDetails.incomingCallCount = (int)cursor.getLong(cursor.getColumnIndex("IN_COUNT"));
                    contactDetails.outgoingCallCount = (int)cursor.getLong(cursor.getColumnIndex("OUT_COUNT"));

                    // found ends true only when the loop breaks on a match, because each pass
                    // overwrites it; an empty list leaves it false.
                    boolean found  = false;
                    for(EQContactDetails contact : topContacts.listContact) {
                        // Check if it is the same contact
                        found = PhoneNumberUtils.compare(contactDetails.phoneNumber, contact.getPhoneNumber());
                        if(found) {
                            // Prefer the international phone number format
                            if(contactDetails.phoneNumber != null && contactDetails.phoneNumber.startsWith("+")) {
                                ((ContactDetails)contact).phoneNumber = contactDetails.phoneNumber;
                            }

                            // Update information as merge
                            ((ContactDetails)contact).incomingCallDuration += contactDetails.incomingCallDuration;
                            ((ContactDetails)contact).outgoingCallDuration += contactDetails.outgoingCallDuration;
                            ((ContactDetails)contact).incomingCallCount += contactDetails.incomingCallCount;
                            ((ContactDetails)contact).outgoingCallCount += contactDetails.outgoingCallCount;

                            // No need to continue the loop
                            break;
                        }
                    }

                    // Unmatched numbers are appended, so the list keeps the SQL ranking order of
                    // each number's first appearance; merged totals do not reorder it.
                    if(!found) {
                        // Add to the list
                        topContacts.listContact.add(contactDetails);
                    }

                    // Update overview information
                    topContacts.maxCallCount = Math.max(topContacts.maxCallCount, contactDetails.incomingCallCount + contactDetails.outgoingCallCount);
                    // Each maximum is updated from the figures of the current SQL row as it is
                    // read, whether that row was merged or added.
                    topContacts.maxInCallCount = Math.max(topContacts.maxInCallCount, contactDetails.incomingCallCount);
                    topContacts.maxOutCallCount = Math.max(topContacts.maxOutCallCount, contactDetails.outgoingCallCount);
                    topContacts.maxCallDuration = Math.max(topContacts.maxCallDuration, contactDetails.incomingCallDuration + contactDetails.outgoingCallDuration);
                    topContacts.maxInCallDuration = Math.max(topContacts.maxInCallDuration, contactDetails.incomingCallDuration);
                    topContacts.maxOutCallDuration = Math.max(topContacts.maxOutCallDuration, contactDetails.outgoingCallDuration);

                } while (cursor.moveToNext());
            }

        }
        cursor.close();

        return topContacts;
    }

    /**
     * Get general information since the given date
     * @param since Minimum date
     * @return the general call information
     */
    @NonNull
    public VoiceGeneralInformation getGeneralInformation(long since, @Nullable Integer subId) {
        VoiceGeneralInformation generalInformation = new VoiceGeneralInformation();

        // With no database, the object is returned as created.
        if (mDatabase != null) {
            // Compute the end of the request
            String request = "SELECT SUM(IN_DURATION) AS IN_DURATION, SUM(OUT_DURATION) AS OUT_DURATION, SUM(IN_COUNT) AS IN_COUNT, SUM(OUT_COUNT) AS OUT_COUNT, SUM(SPEECH_COUNT) AS SPEECH_COUNT FROM " + mTableName + " WHERE " + "DATE" + " >= " + since + " ";
            // Filter on the subscription id (-1, as stored without one, when none is resolved)
            int subscriptionId = mSubscriptionIdResolver.findSubscriptionIdForSlotOrMissing(subId);
            request += "AND " + "SUBSCRIPTION_ID" + " = " + subscriptionId + " ";
            // The query has no GROUP BY, so SQL aggregates all matching rows into a single result
            // row, which the getCount() == 1 check below expects.
            request += "LIMIT 1;";
            EQLog.v("EQ-V3D-VOICE-CUBE","getGeneralInformation: "+request);

            // Execute the request
            Cursor cursor = mDatabase.rawQuery(request,null);
            if (cursor.getCount() == 1) {

                if (cursor.moveToFirst()) {
                    // Retrieve information
                    generalInformation.incomingCallDuration = cursor.getLong(cursor.getColumnIndex("IN_DURATION"));
                    generalInformation.outgoingCallDuration = cursor.getLong(cursor.getColumnIndex("OUT_DURATION"));
                    generalInformation.incomingCallCount = (int)cursor.getLong(cursor.getColumnIndex("IN_COUNT"));
                    generalInformation.outgoingCallCount = (int)cursor.getLong(cursor.getColumnIndex("OUT_COUNT"));

                    // SPEECH_COUNT counts only calls with a positive speech time, so it can be
                    // smaller than the total call count.
                    long callCount = cursor.getLong(cursor.getColumnIndex("SPEECH_COUNT"));

                    generalInformation.totalCallCount = generalInformation.incomingCallCount + generalInformation.outgoingCallCount;
                    generalInformation.totalCallDuration = generalInformation.incomingCallDuration + generalInformation.outgoingCallDuration;
                    // Integer division over calls with speech: for example, 300 of total duration
                    // over 4 such calls gives 75, and 7 over 2 gives 3. Zero such calls give 0
                    // instead of dividing by zero.
                    if (callCount != 0) {
                        generalInformation.averageCallDuration = generalInformation.totalCallDuration / callCount;
                    } else {
                        generalInformation.averageCallDuration = 0L;
                    }
                }
            }

            cursor.close();
        }

        return generalInformation;
    }

    /**
     * Closes the database helper only when the garbage collector finalizes this reader, since the
     * class has no explicit close method; the timing therefore depends on collection.
     */
    @Override
    protected void finalize() throws Throwable {
        mDatabaseHelper.close();
        super.finalize();
    }

    /**
     * Get call issues in the given period
     * @param since Minimum date
     * @return the call issues
     */
    @NonNull
    public VoiceCallIssues getCallIssues(long since, @Nullable Integer subId) {
        VoiceCallIssues callIssues = new VoiceCallIssues();

        if (mDatabase != null) {
            // Compute connected call request
            String requestIssues = "SELECT SUM(CONNECTED_COUNT) AS CONNECTED_COUNT, SUM(NOT_CONNECTED_COUNT) AS NOT_CONNECTED_COUNT, SUM(FAILED_COUNT) AS FAILED_COUNT FROM " + mTableName + " WHERE " + "DATE" + " >= " + since;
            // Filter on the subscription id (-1, as stored without one, when none is resolved)
            int subscriptionId = mSubscriptionIdResolver.findSubscriptionIdForSlotOrMissing(subId);
            // The resolved id is reused by the second query below, so both queries filter on the
            // same subscription.
            requestIssues += " AND "+ "SUBSCRIPTION_ID" + " = " + subscriptionId + " ";
            requestIssues += ";";
            EQLog.v("EQ-V3D-VOICE-CUBE","getCallIssues:"+requestIssues);

            // Execute the request
            Cursor cursorIssues = mDatabase.rawQuery(requestIssues,null);
            if (cursorIssues.getCount() == 1) {

                if (cursorIssues.moveToFirst()) {
                    // Retrieve information
                    callIssues.connectedCount = (int)cursorIssues.getLong(cursorIssues.getColumnIndex("CONNECTED_COUNT"));
                    callIssues.failedCount = (int)cursorIssues.getLong(cursorIssues.getColumnIndex("FAILED_COUNT"));
                    callIssues.missedCount = (int)cursorIssues.getLong(cursorIssues.getColumnIndex("NOT_CONNECTED_COUNT"));
                    // The total is the sum of the three categories; at the column level, a call
                    // whose code is outside 1 to 5 falls in none of them.
                    callIssues.totalCount = callIssues.connectedCount + callIssues.failedCount + callIssues.missedCount;
                }
            }
            cursorIssues.close();

            // Compute the latest failed call request
            String requestLast = "SELECT LAST_FAILED_DATE AS LAST_FAILED_DATE, LAST_FAILED_POSITION_LATITUDE_NAME AS LAST_FAILED_POSITION_LATITUDE_NAME, LAST_FAILED_POSITION_LONGITUDE_NAME AS LAST_FAILED_POSITION_LONGITUDE_NAME, CONTACT AS CONTACT FROM " + mTableName + " WHERE " + "DATE" + " >= " + since + " AND LAST_FAILED_DATE > 0 ";
            // Filter on the subscription id (-1, as stored without one, when none is resolved)
            requestLast += " AND "+ "SUBSCRIPTION_ID" + " = " + subscriptionId + " ";
            // Takes the single row with the newest LAST_FAILED_DATE; the > 0 condition leaves out
            // rows without a failed call.
            requestLast += "ORDER BY LAST_FAILED_DATE DESC LIMIT 1;";
            EQLog.v("EQ-V3D-VOICE-CUBE","getLastFailedCall:"+requestLast);

            // Execute the request
            Cursor cursorLast = mDatabase.rawQuery(requestLast,null);
            // With no failed call in the period, the last-fail fields are left as VoiceCallIssues
            // created them.
            if (cursorLast.getCount() == 1) {

                if (cursorLast.moveToFirst()) {
                    // Retrieve information
                    Location location = new Location("");
                    location.setLatitude(cursorLast.getDouble(cursorLast.getColumnIndex("LAST_FAILED_POSITION_LATITUDE_NAME")));
                    location.setLongitude(cursorLast.getDouble(cursorLast.getColumnIndex("LAST_FAILED_POSITION_LONGITUDE_NAME")));
                    callIssues.lastFailLocation = location;
                    callIssues.lastFailDate = new Date(cursorLast.getLong(cursorLast.getColumnIndex("LAST_FAILED_DATE")));
                    callIssues.lastFailPhoneNumber = cursorLast.getString(cursorLast.getColumnIndex("CONTACT"));
                }
            }
            cursorLast.close();
        }

        return callIssues;
    }
}
