/*
 * Watches the device's radio logcat buffer for RILJ lines and turns them into voice call updates
 * for a VoiceEventHandler. The constructor registers three regex listeners on a LogcatReader, and
 * start and stop only switch that reader on and off, so callbacks arrive only between those calls.
 * Call-list lines go to parseCurrentCalls. Fail-cause lines are routed by their content to
 * parseFailDetails, parseCommandException or parseErrorCodes. Progress-info lines are rewritten by
 * parseProgressInfo into the text format of one of two of those parsers and fed back through it.
 * The fail parsers also keep the last codes, reasons and timestamp in fields, which getErrorCodes
 * and getFailReasons read and can clear.
 */
package com.v3d.equalcore.internal.provider.impl.voice.utils;

import android.content.Context;
import android.text.TextUtils;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;
import com.v3d.equalcore.internal.provider.voice.VoiceKpiProvider2.VoiceEventHandler;
import com.v3d.equalcore.internal.utils.logcat.LogcatListener;
import com.v3d.equalcore.internal.utils.logcat.LogcatReader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RilCallLogParser {

    /**
     * Receives every parsed result. parseCurrentCalls, parseFailDetails and parseCommandException
     * fall back to postTerminateAll when they find nothing, while parseErrorCodes posts its list
     * even when it is empty.
     */
    private VoiceEventHandler listener;

    private LogcatReader radioLogMonitor;

    /**
     * Last parsed cause codes, replaced by parseErrorCodes and parseFailDetails; null until the
     * first such parse or after getErrorCodes clears it.
     */
    private ArrayList<Integer> errorCodes;
    /**
     * Last vendor or exception reasons, replaced by parseFailDetails and parseCommandException;
     * parseErrorCodes leaves it untouched.
     */
    private ArrayList<String> failReasons;

    /**
     * Log timestamp of the latest fail parse; the getters only print it next to the caller's
     * timestamp and do not filter on it.
     */
    private long errorTimestamp;

    public RilCallLogParser(Context context, VoiceEventHandler handler) {

        this.listener = handler;

        //Start listening to radio log to retrieve more info about call state
        radioLogMonitor = new LogcatReader(context, "radio", new String[]{"RILJ:*", "*:S"}, true);
        // The filter spec keeps RILJ lines of every priority and silences all other tags;
        // debug-level responses for the current call list go straight to parseCurrentCalls.
        radioLogMonitor.addListener(".*D/RILJ .*< GET_CURRENT_CALLS.*", new LogcatListener() {
            @Override
            public void onLogLine(long timestamp, String logLine) {
                parseCurrentCalls(timestamp, logLine);
            }
        });
        // Fail-cause responses come in three shapes: an object dump naming LastCallFailCause, a
        // CommandException, or bare codes in braces. The class-name checks pick the matching
        // parser, and anything else falls to parseErrorCodes.
        radioLogMonitor.addListener(".*D/RILJ .*< LAST_CALL_FAIL_CAUSE.*", new LogcatListener() {
            @Override
            public void onLogLine(long timestamp, String logLine) {
                if (logLine.contains("com.android.internal.telephony.LastCallFailCause")) {
                    parseFailDetails(timestamp, logLine);
                } else if (logLine.contains("com.android.internal.telephony.CommandException")) {
                    parseCommandException(timestamp, logLine);
                } else {
                    parseErrorCodes(timestamp, logLine);
                }
            }
        });
        // Verbose-level progress-info lines are converted and re-dispatched by parseProgressInfo.
        radioLogMonitor.addListener(".*V/RILJ .*< UNSOL_CALL_PROGRESS_INFO.*", new LogcatListener() {
            @Override
            public void onLogLine(long timestamp, String logLine) {
                parseProgressInfo(timestamp, logLine);
            }
        });
    }

    /**
     * Takes the first braced group of the line and parses it as one code or a comma-separated
     * list, e.g. "{1, 172}" gives [1, 172]. Entries that are not integers are logged and dropped,
     * so "{1, x}" gives [1]. With no braces or empty braces the list stays empty, yet it still
     * replaces errorCodes and is posted.
     */
    private void parseErrorCodes(long timestamp, String logLine) {
        EQLog.v("V3D-EQ-VOICE-SLM", "Found LAST_CALL_FAIL_CAUSE (" + logLine + ")");

        // The lazy match stops at the first closing brace, so only the first braced group counts;
        // DOTALL lets it span line breaks.
        Pattern p = Pattern.compile("\\{(.*?)\\}", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Matcher matcher = p.matcher(logLine);

        ArrayList<Integer> codes = new ArrayList<>();

        String result1;
        if (matcher.find()) {
            result1 = matcher.group(1);

            if (result1 != null && !TextUtils.isEmpty(result1)) {

                //Search for multiple values of error codes
                // in the result.
                // ex: 1, 172
                int everalCodesIndex = result1.indexOf(",");

                if (everalCodesIndex != -1) {
                    EQLog.i("V3D-EQ-VOICE-SLM", "More than one code has returned from the radio (" + result1 + ")");
                    // Each entry is trimmed before parsing so the space after a comma does not
                    // make Integer.parseInt fail.
                    String codesArray[] = result1.split(",");
                    for (String aCodesArray : codesArray) {
                        try {
                            codes.add(Integer.parseInt(aCodesArray.trim()));
                        } catch (Exception ex) {
                            EQLog.i("V3D-EQ-VOICE-SLM", "The code returned isn't a number (" + aCodesArray + ")");
                        }
                    }
                } else {
                    try {
                        codes.add(Integer.parseInt(result1.trim()));
                    } catch (Exception ex) {
                        EQLog.i("V3D-EQ-VOICE-SLM", "The code returned isn't a number (" + result1 + "), force to -1");
                    }
                }
            } else {
                EQLog.w("V3D-EQ-VOICE-SLM", "Reason for the failure call found but is empty");
            }

        } else {
            EQLog.w("V3D-EQ-VOICE-SLM", "No reason found for this call fail");
        }

        // errorCodes is replaced, not appended to, so only the latest fail-cause line is kept.
        errorCodes = codes;
        errorTimestamp = timestamp;

        listener.postErrorCodes(codes);
    }

    /**
     * Reads an object dump that names LastCallFailCause: each "causeCode: N " occurrence yields an
     * integer and each "vendorCause: text [" occurrence yields a reason string.
     */
    private void parseFailDetails(long timestamp, String logLine) {

        EQLog.v("V3D-EQ-VOICE-SLM", "Found LAST_CALL_FAIL_CAUSE : " + logLine);

        // Both groups start at the space after the colon. causeCode ends at the next space, so
        // "causeCode: 16 " captures " 16 ". vendorCause runs lazily up to the first " [" and may
        // contain spaces.
        Pattern pCode = Pattern.compile("causeCode:( .*? )");
        Pattern pVend = Pattern.compile("vendorCause:( .*? )\\[");

        Matcher matcherCode = pCode.matcher(logLine);
        Matcher matcherVend = pVend.matcher(logLine);

        ArrayList<String> vendCause = new ArrayList<>();
        ArrayList<Integer> codes = new ArrayList<>();

        while (matcherCode.find()) {
            try {
                String nb = matcherCode.group(1);
                // Whitespace is removed before parsing; a non-numeric code is logged and skipped.
                nb = nb.replaceAll("\\s+", "");
                int nbFail = Integer.parseInt(nb);
                codes.add(nbFail);
            } catch (Exception ex) {
                EQLog.w("V3D-EQ-VOICE-SLM", "Can't parse codeError : " + ex.getMessage());
            }
        }

        while (matcherVend.find()) {
            try {
                String fail = matcherVend.group(1);
                //Exclude string with only "null" as a value
                if (!fail.trim().equals("null")) {
                    // The reason is kept with its surrounding spaces; only the null check trims.
                    vendCause.add(fail);
                }
            } catch (Exception ex) {
                EQLog.w("V3D-EQ-VOICE-SLM", "Can't parse vendorCause : " + ex.getMessage());
            }
        }

        // All three fields are overwritten even when a list is empty, so an empty result wipes
        // earlier codes or reasons.
        failReasons = vendCause;
        errorCodes = codes;
        errorTimestamp = timestamp;

        // Codes and reasons are posted independently, and each empty list posts its own
        // postTerminateAll, so a line with neither posts it twice.
        if (codes.size() > 0) {
            listener.postErrorCodes(codes);
        } else {
            listener.postTerminateAll();
        }
        if (vendCause.size() > 0) {
            listener.postErrorMessages(vendCause);
        } else {
            listener.postTerminateAll();
        }
    }

    /**
     * Handles a progress-info line in one of two ways. If a braced group holds at least ten
     * comma-separated fields, the text after the ninth comma is wrapped as a LAST_CALL_FAIL_CAUSE
     * line and parsed as error codes. Otherwise the line is read as nine-field call entries,
     * rebuilt into the GET_CURRENT_CALLS text that parseCurrentCalls expects, and passed there.
     */
    private void parseProgressInfo(long timestamp, String logLine) {

        EQLog.v("V3D-EQ-VOICE-SLM", "Found UNSOL_CALL_PROGRESS_INFO : " + logLine);

        // The fourth captured field is handled as a fail cause code
        Pattern p = Pattern.compile(
                "\\{(.*?),(.*?),.*?,.*?,.*?,(.*?),.*?,.*?,.*?,(.*?)\\}",
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL
        );
        Matcher m = p.matcher(logLine);

        StringBuilder errorMessage = new StringBuilder();

        boolean done = false;

        while (m.find()) {
            // The prefix gives the built line the shape of a fail-cause line, but parseErrorCodes
            // only reads the braces, so a tenth field " 16" becomes "{16}" and yields codes [16].
            errorMessage.append("D/RILJ    (  188): [0675]< LAST_CALL_FAIL_CAUSE {");
            errorMessage.append(m.group(4).trim());
            errorMessage.append("}");
            //Re-use parseErrorCodes since it does what we want here
            parseErrorCodes(timestamp, errorMessage.toString());
            done = true;
        }

        // Reached only when no ten-field group matched.
        if (!done) {
            //Let's assume this is GET_CURRENT_CALLS by default
            Pattern p0 = Pattern.compile(
                    "\\{(.*?),(.*?),(.*?),(.*?),(.*?),(.*?),(.*?),(.*?),(.*?)\\}",
                    Pattern.CASE_INSENSITIVE | Pattern.DOTALL
            );
            Matcher m0 = p0.matcher(logLine);

            while (m0.find()) {

                // The numeric state is mapped to the names parseCurrentCalls recognises. Any other
                // number becomes an empty name, for which parseCurrentCalls sets no new state.
                int state = Integer.parseInt(m0.group(2).trim());
                String stateString;
                switch (state) {
                    case 1:
                        stateString = "HOLDING";
                        break;
                    case 2:
                        stateString = "ALERTING";
                        break;
                    case 3:
                        stateString = "DIALING";
                        break;
                    case 6:
                        stateString = "ACTIVE";
                        break;
                    case 131:
                        stateString = "WAITING";
                        break;
                    default:
                        stateString = "";
                        break;
                }

                // Only entries whose third field is "0" are kept, as voice call entries
                if ("0".equals(m0.group(3).trim())) {

                    // Builds one bracketed entry with eleven commas, so parseCurrentCalls' pattern
                    // finds the id as group 1, the state name as group 2 and "vo" as group 3 after
                    // the sixth comma. For example {1,6,0,...} becomes "[id=1,ACTIVE, toa=..., , ,
                    // ,vo, , , , , ] " and is read as an ACTIVE call with id 1.
                    errorMessage.append("[id=");
                    errorMessage.append(m0.group(1).trim());
                    errorMessage.append(",");
                    errorMessage.append(stateString);
                    errorMessage.append(", toa=");
                    errorMessage.append(m0.group(8).trim()); // Toa
                    errorMessage.append(", ");
                    errorMessage.append(", ");
                    errorMessage.append(", ");
                    errorMessage.append(",");
                    errorMessage.append("vo");
                    errorMessage.append(", ");
                    errorMessage.append(", ");
                    errorMessage.append(", ");
                    errorMessage.append(", ");
                    errorMessage.append(", ] ");

                }
            }
            //Re-use parseCurrentCalls since it does what we want here
            errorMessage.insert(0, "D/RILJ    (  188): [0675]< GET_CURRENT_CALLS ");
            // When no entry passed the filter, only the prefix remains, so parseCurrentCalls finds
            // nothing and posts postTerminateAll.
            parseCurrentCalls(timestamp, errorMessage.toString());
        }
    }

    /**
     * Turns each "[id=...]" entry of a call-list line into a VoiceCallInfo and posts the whole
     * list, or posts postTerminateAll when no voice entry was found.
     */
    private void parseCurrentCalls(long timestamp, String logLine) {

        EQLog.v("V3D-EQ-VOICE-SLM", "Found GET_CURRENT_CALLS : " + logLine);

        // Captures the call id, the call state and the call type of each entry
        Pattern p = Pattern.compile(
                "\\[id=(.*?),(.*?),.*?,.*?,.*?,.*?,(.*?),.*?,.*?,.*?,.*?,.*?\\]",
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL
        );
        Matcher m = p.matcher(logLine);

        int id;
        String state;
        String type;
        // Declared outside the loop, so an entry whose state name is not recognised keeps the
        // state of the entry before it, or UNKNOWN if it is the first.
        VoiceCallState mCallState = VoiceCallState.UNKNOWN;

        List<VoiceCallInfo> list = new ArrayList<>();

        while (m.find()) {

            // id
            try {
                // The id group is not trimmed, so any text that is not a plain integer gives -1.
                id = Integer.parseInt(m.group(1));
            } catch (Exception ex) {
                EQLog.w("V3D-EQ-VOICE-SLM", "Can't parse ID call : " + m.group(1) + ", set -1 for default id");
                id = -1;
            }

            // state
            state = m.group(2);

            // type
            type = m.group(3);

            // Entries whose type starts with "vo" or contains a "0" anywhere pass. This admits the
            // "vo" entries rebuilt by parseProgressInfo as well as numeric types.
            if (!(type.startsWith("vo") || type.contains("0"))) {
                EQLog.i("V3D-EQ-VOICE-SLM", "The log don't contains voice call information. Do nothing.");
                continue;
            }
            // Direction is reset for each entry and set only for DIALING, INCOMING and WAITING;
            // other states leave it UNKNOWN.
            EQDirection direction = EQDirection.UNKNOWN;
            if ("DIALING".equalsIgnoreCase(state)) {
                mCallState = VoiceCallState.DIAL;
                direction = EQDirection.OUTGOING;
            } else if ("INCOMING".equalsIgnoreCase(state)) {
                mCallState = VoiceCallState.INCOME;
                direction = EQDirection.INCOMING;
            } else if ("ALERTING".equalsIgnoreCase(state)) {
                mCallState = VoiceCallState.ALERT;
            } else if ("WAITING".equalsIgnoreCase(state)) {
                mCallState = VoiceCallState.ALERT;
                direction = EQDirection.INCOMING;
            } else if ("ACTIVE".equalsIgnoreCase(state)) {
                mCallState = VoiceCallState.ACTIVE;
            } else if ("HOLDING".equalsIgnoreCase(state)) {
                mCallState = VoiceCallState.HOLD;
            }

            EQLog.d("V3D-EQ-VOICE-SLM", "Values extract from the log (" + id + "," + mCallState + "," + type + ")");

            list.add(new VoiceCallInfo(timestamp, id, mCallState, null, direction, true));
        }
        if (list.size() > 0) {
            listener.postNewLogs(list);
        } else {
            listener.postTerminateAll();
        }
    }

    /**
     * The listeners are already registered by the constructor, so starting the reader is all that
     * is needed to receive callbacks.
     */
    public void start() {
        radioLogMonitor.start();
    }

    public void stop() {
        radioLogMonitor.stop();
    }

    /**
     * Collects, as fail reasons, the text after each "CommandException: " up to the next space,
     * stripped of whitespace; errorCodes is left as it was.
     */
    private void parseCommandException(long timestamp, String logLine) {

        EQLog.v("V3D-EQ-VOICE-SLM", "Found LAST_CALL_FAIL_CAUSE : " + logLine);

        Pattern p = Pattern.compile("CommandException:( .*? )");
        Matcher m = p.matcher(logLine);

        ArrayList<String> vendCause = new ArrayList<>();

        while(m.find()) {
            try {
                String fail = m.group(1);
                fail = fail.replaceAll("\\s+", "");
                vendCause.add(fail);
            } catch (Exception ex) {
                EQLog.w("V3D-EQ-VOICE-SLM", "Can't parse codeError : " + ex.getMessage());
            }
        }

        failReasons = vendCause;
        errorTimestamp = timestamp;

        if (vendCause.size() > 0) {
            listener.postErrorMessages(vendCause);
        } else {
            listener.postTerminateAll();
        }
    }

    /**
     * Returns a copy of the last codes, or null if none are held. With keepValue false the stored
     * list is dropped, so the next call returns null until another fail line is parsed. The
     * timestamp is only logged.
     */
    public ArrayList<Integer> getErrorCodes(boolean keepValue, long timestamp) {
        EQLog.d("V3D-EQ-VOICE-SLM", "getErrorCodes; timestamp : " + timestamp + "; currentErrorTimestamp : " + errorTimestamp + "; difference : " + Math.abs(errorTimestamp - timestamp));

        ArrayList<Integer> codes = null;
        if (errorCodes != null) {
            codes = new ArrayList<>(errorCodes);
            if (!keepValue) {
                errorCodes = null;
            }
        }

        return codes;
    }

    /**
     * Same contract as getErrorCodes, applied to the reasons list.
     */
    public ArrayList<String> getFailReasons(boolean keepValue, long timestamp) {
        EQLog.d("V3D-EQ-VOICE-SLM", "getFailReasons; timestamp : " + timestamp + "; currentErrorTimestamp : " + errorTimestamp + "; difference : " + Math.abs(errorTimestamp - timestamp));

        ArrayList<String> reasons = null;
        if (failReasons != null) {
            reasons = new ArrayList<>(failReasons);
            if (!keepValue) {
                failReasons = null;
            }
        }


        return reasons;
    }
}
