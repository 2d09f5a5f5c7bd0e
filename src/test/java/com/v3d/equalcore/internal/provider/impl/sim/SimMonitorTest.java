/*
 * Starts a SIM monitor on a slot whose SIM is absent while the preference store already holds
 * subscriber info. It then checks that the monitor neither saves new info nor notifies its
 * listener.
 */
package com.v3d.equalcore.internal.provider.impl.sim;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.equalcore.internal.provider.impl.sim.factory.SimProviderFactory;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** A SIM monitor saves and notifies the subscriber info of a SIM it can read. */
@RunWith(RobolectricTestRunner.class)
public class SimMonitorTest {

    @Test
    public void removedSimKeepsTheStoredInfoAndIsNoChange() {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // With the SIM absent, the monitor has no SIM it can read.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        SimPreferenceStore store = mock(SimPreferenceStore.class);
        // Stored info that a removed SIM must leave in place.
        when(store.loadSimInfo()).thenReturn(new SimSubscriberInfo("208", "1", "208011234567890", null));
        SimMonitor.SimChangeListener listener = mock(SimMonitor.SimChangeListener.class);

        new SimMonitor(new SimTelephony(telephony, null, new SimIdentifier(0, 2), 2),
                new SimProviderFactory(new KpiAnonymousFilter(false, Collections.emptyList())).getCollector(),
                mock(SimInformationWrapper.class), store, listener, null).start();

        // Neither a save nor a change callback means the stored info is kept and the removal is
        // not treated as a SIM change.
        verify(store, never()).saveSimInfo(any());
        verify(listener, never()).onSimChanged(any(), any());
    }
}
