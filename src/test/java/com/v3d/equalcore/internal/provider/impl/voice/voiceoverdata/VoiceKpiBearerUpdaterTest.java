/*
 * Runs the bearer update for a voice KPI whose start and end radio snapshots are both null, with
 * two VoLTE call events that also carry no radio data. It checks that the update completes and
 * returns the same KPI object.
 */
package com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata;

import static org.junit.Assert.assertSame;

import com.v3d.equalcore.internal.kpi.base.EQVoiceKpi;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.enums.VoLteUserPreference;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.enums.WifiCallingOptionUserPreference;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.enums.WifiCallingUserPreference;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.k.VoiceCallEventWrapper;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.k.VoiceUserSettings;

import org.junit.Test;

import java.util.ArrayList;

/** Bearers of a call whose SIM slot had no radio snapshot (subscription not matching any SIM). */
public class VoiceKpiBearerUpdaterTest {

    @Test
    public void callWithoutStartOrEndRadioIsStillFinalized() {
        EQVoiceKpi kpi = new EQVoiceKpi();
        kpi.setRadioInfoStart(null);
        kpi.setRadioInfoEnd(null);
        // Cellular-preferred Wi-Fi calling, Wi-Fi calling disabled, VoLTE enabled; both events
        // share these settings.
        VoiceUserSettings settings = new VoiceUserSettings(WifiCallingOptionUserPreference.CELLULAR_PREFERRED,
                WifiCallingUserPreference.DISABLED, VoLteUserPreference.ENABLED);
        ArrayList<VoiceCallEventWrapper> events = new ArrayList<>();
        // The two events are stamped 1000 and 2000, and both leave their radio fields null.
        events.add(new VoiceCallEventWrapper(1000L, null, null, VoiceOverDataType.VOLTE, settings));
        events.add(new VoiceCallEventWrapper(2000L, null, null, VoiceOverDataType.VOLTE, settings));

        // assertSame passes only if the updater returns the very instance it was given without
        // throwing.
        assertSame(kpi, new VoiceKpiBearerUpdater().updateTechnologyBearers(kpi, events));
    }
}
