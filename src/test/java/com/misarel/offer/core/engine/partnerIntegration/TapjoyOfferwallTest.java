/*
 * Checks that the Tapjoy offer handler's rewarded-video timeout reports NOT_AVAILABLE on the main
 * thread. The test forces TapjoyService to look initialized and builds a rewarded-video offer
 * whose handler is the one under test. It then waits past the timeout on the test thread and idles
 * the main looper so posted callbacks run. The @After method puts back the initialized flag
 * captured when the test instance was created.
 */
package com.misarel.offer.core.engine.partnerIntegration;

import android.app.Activity;
import android.os.Looper;

import com.misarel.offer.api.OfferStatus;
import com.misarel.offer.api.Type;
import com.misarel.offer.core.engine.ServerOfferProvider;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The Tapjoy handler's own rewarded-video timeout. */
@RunWith(RobolectricTestRunner.class)
public class TapjoyOfferwallTest {
    /**
     * Captured per test instance, because the test overwrites this flag on a shared singleton.
     */
    private final boolean wasInitialized = TapjoyService.get().isInitialized;

    @After
    public void restore() {
        TapjoyService.get().isInitialized = wasInitialized;
    }

    @Test
    public void rewardedVideoTimeoutReportsOnTheMainThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TapjoyService.get().isInitialized = true; // skips the connect, which needs the started SDK
        TapjoyOfferwall handler = new TapjoyOfferwall();
        ServerOfferProvider offer = new ServerOfferProvider() {
            @Override public Type getType() { return Type.REWARDED_VIDEOS; }
            @Override public String getPlacementId() { return "video-timeout"; }
            @Override public OfferHandler getOfferHandler() { return handler; }
        };
        List<Thread> notAvailableThreads = new CopyOnWriteArrayList<>();
        handler.initialize(activity, offer, "user", new ServiceCallback<OfferHandler>() {
            @Override
            public void onProgress(OfferHandler progress) {
                // Records the thread of each NOT_AVAILABLE progress report. A copy-on-write list
                // keeps adds from any thread visible to the asserting test thread.
                if (progress.getOfferStatus() == OfferStatus.NOT_AVAILABLE) notAvailableThreads.add(Thread.currentThread());
            }
        });

        // The main looper is left alone, so no placement event cancels the 12 s timeout.
        Thread.sleep(12_500);
        // Idling runs whatever the timeout posted to the main looper. The first recorded thread
        // must then be the main looper's own thread.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(notAvailableThreads.isEmpty());
        assertEquals(Looper.getMainLooper().getThread(), notAvailableThreads.get(0));
    }
}
