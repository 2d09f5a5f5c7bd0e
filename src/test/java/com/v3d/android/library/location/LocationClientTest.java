/*
 * Checks LocationClient requests built on a LocationInformationProvider in high mode. A request
 * ends through its callback either when a fix precise enough arrives or when its timeout passes
 * without one. The callback stores the delivered location and releases a latch, and each test
 * waits on that latch.
 */
package com.v3d.android.library.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.v3d.android.library.location.abstracts.Mode;
import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.location.client.LocationRequest;
import com.v3d.android.library.location.gls.activity.ActivityInformation;
import com.v3d.android.library.location.gls.activity.ActivityInformationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LocationClientTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private LocationClient client;
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh latch and result.
     */
    private final CountDownLatch finished = new CountDownLatch(1);
    /**
     * The callback may run on another thread, so the location passes through an AtomicReference
     * before the test thread reads it.
     */
    private final AtomicReference<LocationInformation> result = new AtomicReference<>();
    private final LocationRequest.Callback callback = new LocationRequest.Callback() {
        @Override
        public void onRequestFinished(LocationRequest request, LocationInformation location, ActivityInformation activity) {
            result.set(location);
            finished.countDown();
        }
    };

    @Before
    public void setUp() {
        // Fine location is granted before the provider is built, so the request can receive GPS
        // fixes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationInformationProvider provider = new LocationInformationProvider(context, null);
        provider.setConfiguration(new LocationInformationProviderConfiguration(true, Mode.HIGH));
        client = new LocationClient(provider, new ActivityInformationProvider(context, null));
    }

    @Test
    public void requestIsAnsweredWithAFixPreciseEnough() throws Exception {
        // 10_000 is the request's timeout in milliseconds, long enough that only the simulated fix
        // can end it. The fix's 20 m accuracy lies within the request's bound of 50.
        client.addRequest(client.createRequest(10_000L, 50, false, null, callback));
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 20f));
        // Idling the main looper delivers the simulated fix to the registered listeners, which
        // Robolectric does not do on its own.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertEquals(20f, result.get().getAccuracy(), 0f);
        assertEquals(48.85, result.get().getLatitude(), 1e-9);
    }

    @Test
    public void requestWithoutFixEndsAtItsTimeout() throws Exception {
        // With a 200 ms timeout and no fix simulated, the request ends on the timer alone.
        client.addRequest(client.createRequest(200L, 50, false, null, callback));

        assertTrue(finished.await(5, TimeUnit.SECONDS));
        // A request that times out reports a null location, not a stale or partial one.
        assertNull(result.get());
    }

    private static Location fix(String provider, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
