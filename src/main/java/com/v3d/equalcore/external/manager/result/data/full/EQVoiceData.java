/*
 * A voice call result that adds the call direction, speech time, termination code and remote
 * number, all nullable.
 */
package com.v3d.equalcore.external.manager.result.data.full;

import com.v3d.equalcore.external.manager.result.data.EQCommonData;

public interface EQVoiceData extends EQCommonData {
    Integer getCallDirection();

    Long getSpeechTime();

    Integer getTerminationCode();

    String getRemotePnum();
}
