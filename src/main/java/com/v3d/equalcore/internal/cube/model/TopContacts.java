package com.v3d.equalcore.internal.cube.model;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.data.cube.EQContactDetails;
import com.v3d.equalcore.external.manager.result.data.cube.EQTopContacts;

import java.util.ArrayList;
import java.util.List;

/**
 * Bean to describe a list of {@link EQTopContacts}
 */

public class TopContacts implements EQTopContacts {

    /**
     * List of contacts
     */
    @NonNull
    public List<EQContactDetails> listContact = new ArrayList<>();

    /**
     * Call count
     */
    public int maxCallCount = 0;

    /**
     * Incoming Call count
     */
    public int maxInCallCount = 0;

    /**
     * Outgoing Call count
     */
    public int maxOutCallCount = 0;

    /**
     * Call duration
     */
    public long maxCallDuration = 0L;

    /**
     * Incoming Call duration
     */
    public long maxInCallDuration = 0L;

    /**
     * Outgoing Call duration
     */
    public long maxOutCallDuration = 0L;


    /**
     * @see EQTopContacts
     */
    @Override
    public int getMaxCallCount() {
        // The getMax... getters return the matching mTop... fields. A new pair has to be wired by
        // hand, because nothing derives one from the other.
        return maxCallCount;
    }

    /**
     * @see EQTopContacts
     */
    @Override
    public long getMaxCallDurationInMilliseconds() {
        return maxCallDuration;
    }

    /**
     * @see EQTopContacts
     */
    @Override
    public int getMaxInCallCount() {
        return maxInCallCount;
    }

    /**
     * @see EQTopContacts
     */
    @Override
    public long getMaxInCallDurationInMilliseconds() {
        return maxInCallDuration;
    }

    /**
     * @see EQTopContacts
     */
    @Override
    public int getMaxOutCallCount() {
        return maxOutCallCount;
    }

    /**
     * @see EQTopContacts
     */
    @Override
    public long getMaxOutCallDurationInMilliseconds() {
        return maxOutCallDuration;
    }

    /**
     * @see EQTopContacts
     */
    @NonNull
    @Override
    public List<EQContactDetails> getTopContacts() {
        // Returns the live list, not a copy, so a caller's additions or removals change this bean.
        // It starts as an empty ArrayList.
        return listContact;
    }
}
