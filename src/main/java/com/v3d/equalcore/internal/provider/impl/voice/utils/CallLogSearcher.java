package com.v3d.equalcore.internal.provider.impl.voice.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;
import com.v3d.equalcore.internal.utils.OptionalValue;

public class CallLogSearcher {

    /**
     * Internal tag
     */
    private static final String TAG = "V3D-EQ-VOICE-SLM";

    /**
     * Search the call log to find the subscription id (subscription_id or sub_id column)
     *
     * @param contentResolver
     * @param incomingNumber
     * @param timestamp
     * @param timeSliceMs
     */
    public OptionalValue<Integer> findSubscriptionId(@NonNull ContentResolver contentResolver, String incomingNumber, long timestamp, long timeSliceMs) {

        EQLog.i(TAG, "searchSubscriptionIdFromDatabase(" + incomingNumber + ", " + timestamp + ")");

        Uri call = Uri.parse("content://call_log/calls");
        // The window bounds only the start, so rows newer than timestamp also qualify. For
        // example, timestamp 100000 and timeSliceMs 5000 give date >= 95000.
        String where = android.provider.CallLog.Calls.DATE + " >= " + (timestamp - timeSliceMs);

        Cursor c = null;

        try {
            // A null projection fetches every column, so either subscription column can be read
            // below.
            c = contentResolver.query(call, null, where, null, android.provider.CallLog.Calls.DEFAULT_SORT_ORDER);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        int subId;

                        // The subscription is read from PHONE_ACCOUNT_ID first, and the sub_id
                        // column is tried if that read throws. If both fail, the exception reaches
                        // the outer catch and the whole search returns empty, even when a later
                        // row would have matched.
                        try {
                            subId = c.getInt(c.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_ID));
                        }
                        catch (Exception e) {
                            subId = c.getInt(c.getColumnIndex("sub_id"));
                        }

                        String number = c.getString(c.getColumnIndex(android.provider.CallLog.Calls.NUMBER));

                        // A null searched number never matches, so the loop runs to the end and
                        // the empty result is returned.
                        if (incomingNumber != null && number != null && PhoneNumberUtils.compare(incomingNumber, number)) {
                            EQLog.v(TAG, "Phone numbers seems to be the same, return the subscription_id : " + subId);
                            // Value found, return it
                            return new OptionalValue<>(subId);
                        } else {
                            EQLog.v(TAG, "Phone numbers are different ones, don't keep subscription id");
                        }


                    } while (c.moveToNext());
                } else {
                    EQLog.w(TAG, "Cursor empty");
                }
            }
        }
        catch (Exception e) {
            EQLog.i(TAG, "Failed to get call in DB : " + e);
        }
        finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        // Reached when no row matches, the cursor is null or empty, or the query threw.
        return new OptionalValue<>();
    }

    /** Find call duration for the given call
     *
     * @param contentResolver
     * @param incomingNumber
     * @param timestamp
     * @param direction
     * @param timeSlice
     * @return
     */
    public long findCallDuration(@NonNull ContentResolver contentResolver, String incomingNumber, long timestamp, EQDirection direction, long timeSlice) {
        EQLog.i(TAG, "searchCallDurationFromDatabase(" + incomingNumber + ", " + timestamp + "," + direction +  ")");

        // -1 means no match; it is also the result after a query error or an unparsable duration.
        long callDuration = -1;
        Uri call = Uri.parse("content://call_log/calls");
        //Query du content Provider
        String[] PROJECTION = new String[]{android.provider.CallLog.Calls.NUMBER, android.provider.CallLog.Calls.DATE, android.provider.CallLog.Calls.DURATION};
        String where = CallLog.Calls.DATE + " >= " + (timestamp - timeSlice);
        // The type codes follow CallLog.Calls: incoming (1) and missed (3) are both accepted for
        // INCOMING, and outgoing (2) for OUTGOING. Any other direction adds no type filter.
        if (direction == EQDirection.INCOMING) {
            where += " and (type = 1 or type = 3)";
        } else if (direction == EQDirection.OUTGOING) {
            where += " and type = 2";
        }


        Cursor c = null;

        try {
            // The projection limits the query to the three columns read below.
            c = contentResolver.query(call, PROJECTION, where, null, android.provider.CallLog.Calls.DEFAULT_SORT_ORDER);
            if (c != null && c.moveToFirst()) {
                do {
                    String duration = c.getString(c.getColumnIndex(android.provider.CallLog.Calls.DURATION));
                    String number = c.getString(c.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
                    String date = c.getString(c.getColumnIndex(android.provider.CallLog.Calls.DATE));
                    if (date != null)
                        EQLog.d(TAG, "Date from DB : " + date);
                    if (duration != null){
                        EQLog.d(TAG, "Duration from DB : " + duration);
                        EQLog.i(TAG, "Number Searched : "+incomingNumber+" ; Number from Db : " + number);
                        if (incomingNumber != null && number != null && PhoneNumberUtils.compare(incomingNumber, number)) {
                            EQLog.v(TAG, "Phone numbers seems to be the same, set the duration info");
                            // DURATION holds seconds, so "42" becomes 42000 ms. A non-numeric
                            // value throws NumberFormatException, and the outer catch leaves the
                            // result at -1.
                            callDuration = Integer.parseInt(duration) * 1000;
                            break;
                        }else {
                            EQLog.v(TAG, "Phone numbers are different ones, don't keep duration value");
                        }
                    }else{
                        EQLog.w(TAG, "Duration field was null");
                    }
                }while (c.moveToNext());
            } else {
                EQLog.w(TAG, "Cursor empty");
            }
        }catch (Exception e){
            EQLog.i(TAG, "Failed to get call in DB : " + e);
        }finally {
            if (c != null) {
                try {
                    c.close();
                }catch (Exception e){
                    // If we cannot close, ignore it
                }
            }
        }
        return callDuration;
    }

    /** Find call direction in the call log
     *
     * @param contentResolver
     * @param incomingNumber
     * @param timestamp
     * @param timeInterval
     * @return
     */
    public EQDirection findCallDirection(@NonNull ContentResolver contentResolver, String incomingNumber, long timestamp, long timeInterval) {
        EQLog.i(TAG, "searchCallDurationFromDatabase(" + incomingNumber + ", " + timestamp + ")");

        // UNKNOWN is kept when nothing matches, on any error, and for a matched row whose type is
        // neither incoming nor outgoing, such as a missed call.
        EQDirection direction = EQDirection.UNKNOWN;
        Uri call = Uri.parse("content://call_log/calls");

        //Query du content Provider
        String where = CallLog.Calls.DATE + " >= " + (timestamp - timeInterval);

        Cursor c = null;

        try {
            // Unlike findCallDuration there is no type filter, since the type of the matched row
            // is the answer.
            c = contentResolver.query(call, null, where, null, android.provider.CallLog.Calls.DEFAULT_SORT_ORDER);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        int type = c.getInt(c.getColumnIndex(android.provider.CallLog.Calls.TYPE));

                        String number = c.getString(c.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
                        String date = c.getString(c.getColumnIndex(android.provider.CallLog.Calls.DATE));

                        if (date != null)
                            EQLog.d(TAG, "Date from DB : " + date);

                        if (incomingNumber != null && number != null && PhoneNumberUtils.compare(incomingNumber, number)) {
                            EQLog.v(TAG, "Phone numbers seems to be the same, set the duration info");

                            switch (type) {
                                case CallLog.Calls.INCOMING_TYPE:
                                    direction = EQDirection.INCOMING;
                                    break;
                                case CallLog.Calls.OUTGOING_TYPE:
                                    direction = EQDirection.OUTGOING;
                                    break;
                                default:
                                    direction = EQDirection.UNKNOWN;
                                    break;
                            }

                            // Value found, return it
                            break;
                        } else {
                            EQLog.v(TAG, "Phone numbers are different ones, don't keep duration value");
                        }

                    } while (c.moveToNext());
                } else {
                    EQLog.w(TAG, "Cursor empty");
                }
            }
        }
        catch (Exception e) {
            EQLog.i(TAG, "Failed to get call in DB : " + e);
        }
        finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    // If we cannot close, ignore it
                }
            }
        }

        return direction;
    }
}
