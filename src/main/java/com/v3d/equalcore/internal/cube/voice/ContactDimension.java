/*
 * Defines the CONTACT dimension of the voice cube, which gives the remote phone number of each
 * voice event as its single dimension value. A value is given only when the call direction is
 * incoming or outgoing and the termination code is between 1 and 5; any other event is logged and
 * yields null instead of a list.
 */
package com.v3d.equalcore.internal.cube.voice;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.data.full.EQVoiceData;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Dimension;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements Contact dimension
 */
final class ContactDimension {

    /**
     * The contact dimension
     */
    public static final Dimension<String> contactDimension = new Dimension<String>("CONTACT", "") {

        // The unchecked cast expects a voice event; VoiceCubeTable stores only events of that
        // type.
        @Override
        public List<String> getValues(CubeEvent event) {
            List<String> list = new ArrayList<>(1);
            EQVoiceData voiceEvent = (EQVoiceData) event;
            int dir = voiceEvent.getCallDirection();
            int status = voiceEvent.getTerminationCode();
            // Any direction other than the incoming or outgoing key stops here with null, not an
            // empty list.
            if(!(dir == EQDirection.INCOMING.getKey() || dir == EQDirection.OUTGOING.getKey())) {
                EQLog.d("CubeHelper", String.format(Locale.US, "[%s] Ignoring %s event due to unknown %d direction. %s", getColumnName(), event.getClass().getSimpleName(), dir, event));
                return null;
            }

            // Accepts only termination codes 1 through 5; for example, code 0 or 6 is logged and
            // gives null.
            if(!(status == 1 || status == 4 || status == 5 || status == 2 || status == 3)) {
                EQLog.d("CubeHelper", String.format(Locale.US, "[%s] Ignoring %s event due to unknown %d status. %s", getColumnName(), event.getClass().getSimpleName(), status, event));
                return null;
            }

            // The number is added exactly as the event returns it; VoiceCubeReader later merges
            // rows whose numbers PhoneNumberUtils treats as equal.
            list.add(voiceEvent.getRemotePnum());
            return list;
        }

    };

}
