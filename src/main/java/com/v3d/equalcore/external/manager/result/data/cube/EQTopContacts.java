/*
 * A list of contact details, plus the maximum call count and millisecond duration overall, for
 * incoming calls and for outgoing calls.
 */
package com.v3d.equalcore.external.manager.result.data.cube;

import java.util.List;

public interface EQTopContacts {
    int getMaxCallCount();

    long getMaxCallDurationInMilliseconds();

    int getMaxInCallCount();

    long getMaxInCallDurationInMilliseconds();

    int getMaxOutCallCount();

    long getMaxOutCallDurationInMilliseconds();

    List<EQContactDetails> getTopContacts();
}
