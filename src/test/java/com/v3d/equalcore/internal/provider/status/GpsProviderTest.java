/*
 * Builds a GPS provider, creates its private inner location listener by reflection and hands it
 * one location. It then checks that the provider's snapshot callback receives a
 * GPS_LOCATION_CHANGED event.
 */
package com.v3d.equalcore.internal.provider.status;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationListener;
import android.os.Looper;
import android.os.SystemClock;

import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.CountCriteria;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;

/** A location given to the provider's listener reaches the event sink. */
@RunWith(RobolectricTestRunner.class)
public class GpsProviderTest {

    @Test
    public void listenerLocationIsDispatched() throws Exception {
        KpiProviderService.SnapshotCallback sink = mock(KpiProviderService.SnapshotCallback.class);
        GpsProvider provider = new GpsProvider(RuntimeEnvironment.getApplication(), new CountCriteria(true, 1),
                mock(KernelManager.class), mock(PermissionChecker.class), sink, mock(KpiProviderService.class), null,
                Looper.getMainLooper());
        // The listener's constructor takes the enclosing GpsProvider as its one parameter, so it
        // is looked up with that type and called with the provider.
        Constructor<?> listener = Class.forName(GpsProvider.class.getName() + "$GpsLocationListener")
                .getDeclaredConstructor(GpsProvider.class);
        // setAccessible lets the test call the constructor although it is not public.
        listener.setAccessible(true);
        Location location = new Location("gps");
        // Both the wall-clock time and the elapsed-realtime stamp are set to the current time.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());

        ((LocationListener) listener.newInstance(provider)).onLocationChanged(location);
        // Runs pending main-looper work, so a dispatch posted there happens before verify.
        shadowOf(Looper.getMainLooper()).idle();

        // The event type is matched exactly and the fourth argument must be null; the other two
        // may be anything.
        verify(sink).onSnapshot(eq(EQKpiEvents.GPS_LOCATION_CHANGED), any(), anyLong(), isNull());
    }
}
