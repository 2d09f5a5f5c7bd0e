/*
 * Runs the offer module end to end in Robolectric. start brings up the rewards backend,
 * initialises the module and registers a user through a React host. It then pulls the module's
 * private SDK client out by reflection, so tests can call it with recording promises. Each call's
 * answer arrives via the main looper, so await idles that looper until the promise settles. Tests
 * that reshape the backend's offer groups do so before getOffers, and restore puts the saved
 * groups back afterwards.
 */
package com.misarel.offer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.alvelix.id.host.ReactHost;
import com.alvelix.misarel.MisarelSdkClient;
import com.facebook.react.bridge.Promise;
import com.misarel.offer.api.OfferGroup;
import com.misarel.offer.api.OfferProvider;
import com.misarel.offer.api.OfferService;
import com.misarel.offer.api.OfferStatus;
import com.misarel.offer.api.Offers;
import com.misarel.offer.api.Type;
import com.misarel.offer.core.engine.ui.OfferListActivity;
import com.misarel.sdk.api.MisarelSdk;
import com.misarel.sdk.api.appwhitelisting.AppWhitelistingService;
import com.misarel.sdk.api.debug.SdkDebugMenuActivity;
import com.misarel.sdk.core.appwhitelisting.AppWhitelistingSetupActivity;
import com.misarel.sdk.oem.byu.R;
import com.misarel.sdk.api.util.LifecycleServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import servers.RewardsBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The offer jobs of the SaMobileappMisarel module, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OfferJobsTest {
    private RewardsBackend backend;
    /**
     * Holds a copy of the backend's groups as first served; restore uses it.
     */
    private List<Map<String, Object>> servedGroups;
    private MisarelSdkClient client;
    private Activity activity;

    @Before
    public void start() throws Exception {
        backend = RewardsBackend.start();
        // The copy is taken before any test edits the list in place.
        servedGroups = new ArrayList<>(backend.offerGroups);
        ReactHost host = new ReactHost(RuntimeEnvironment.getApplication(), line -> { });
        host.run("SaMobileappMisarel.init \"partner\" \"sdk\"");
        host.run("SaMobileappMisarel.registerUser \"user-offers\"");
        // The client lives in a private field of the module. Reflection reads it so tests reach
        // its methods with a Result promise rather than through host.run.
        Field field = host.module("SaMobileappMisarel").getClass().getDeclaredField("misarelSdkClient");
        field.setAccessible(true);
        client = (MisarelSdkClient) field.get(host.module("SaMobileappMisarel"));
        // A started plain activity serves as the context handed to the client and the providers.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void restore() {
        // Tests replace or add groups in backend.offerGroups; putting the saved copy back keeps
        // later tests on the served set.
        backend.offerGroups.clear();
        backend.offerGroups.addAll(servedGroups);
    }

    /** A promise that records its outcome. */
    private static final class Result implements Promise {
        /**
         * Null until a resolve or reject; the last call wins, and await reads it.
         */
        String outcome;

        public void resolve(Object value) { outcome = "resolve " + value; }
        public void reject(String message) { outcome = "reject " + message; }
        public void reject(String code, String message) { outcome = "reject " + message; }
        public void reject(String code, Throwable throwable) { outcome = "reject " + throwable; }
        public void reject(Throwable throwable) { outcome = "reject " + throwable; }
    }

    /** Runs the main looper until the promise settles or the time is up. */
    private static String await(Result result, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // Each round runs what is posted to the main looper, then sleeps 20 ms so background work
        // can post more. With 10000 ms that is at most about 500 rounds.
        while (result.outcome == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle after the loop, so work posted at the deadline still runs; null is
        // returned if the promise never settled.
        shadowOf(Looper.getMainLooper()).idle();
        return result.outcome;
    }

    private String getOffers() throws InterruptedException {
        Result offers = new Result();
        client.getOffers(activity, offers);
        return await(offers, 10000);
    }

    private Offers offers() {
        // Reads the offer service's state directly, to check what the client's calls left behind.
        return MisarelSdk.get(OfferService.class).getOffers();
    }

    @Test
    public void getOffersGroupsOfferWallsAndVideosAndInitialisesTheirProviders() throws Exception {
        String result = getOffers();
        // The resolved JSON holds the offer wall and rewarded video groups; the surveys group is
        // left out.
        assertTrue(result, result.startsWith("resolve {\"offerWall\":[{\"title\":\"Offers\",\"text\":\"Complete offers from our partners\",\"icon\":\""));
        assertTrue(result, result.contains("\"rewardedVideos\":[{\"title\":\"Videos\""));
        assertTrue(result, !result.contains("Surveys"));
        for (Type type : new Type[]{Type.OFFERWALLS, Type.REWARDED_VIDEOS}) {
            for (OfferProvider provider : offers().getOfferProviders(type)) {
                // Every provider of the two listed types must be initialised and available after
                // getOffers.
                assertTrue(provider.getUuid(), provider.isInitialized() && provider.isAvailable());
            }
        }
        assertEquals(OfferStatus.AVAILABLE, offers().getOfferGroup(Type.OFFERWALLS).getOfferStatus());
        // survey providers are left to their own screen
        assertEquals(OfferStatus.NOT_INITIALIZED, offers().getOfferProviders(Type.SURVEYS).get(0).getOfferStatus());

        Result videos = new Result();
        // This call runs after getOffers, so the video group is already loaded.
        client.getOfferVideo(activity, videos);
        assertTrue(videos.outcome, await(videos, 1000).startsWith("resolve [{\"title\":\"Videos\""));
    }

    @Test
    public void openOfferWallContentShowsTheFirstOfferWall() throws Exception {
        Result before = new Result();
        // Before getOffers has run there is nothing to show, and the promise is rejected at once,
        // without any wait.
        client.openOfferWallContent(activity, before);
        assertEquals("reject byuOffer is empty", before.outcome);

        getOffers();
        Result wall = new Result();
        client.openOfferWallContent(activity, wall);
        // await returns null here after 500 ms, so the test reads the provider's status instead.
        await(wall, 500);
        // the wall was shown and closed; only a completed offer settles the promise
        assertEquals(OfferStatus.CONTENT_DISMISSED, offers().getOfferProviders(Type.OFFERWALLS).get(0).getOfferStatus());
        assertNull(wall.outcome);
    }

    @Test
    public void openRewardedVideoPlaysTheNextVideoToItsReward() throws Exception {
        getOffers();
        Result video = new Result();
        client.openRewardedVideo(activity, video);
        // The promise resolves with true once the video has played to its reward.
        assertEquals("resolve true", await(video, 5000));
        OfferProvider provider = offers().getOfferProviders(Type.REWARDED_VIDEOS).get(0);
        // the next video was loaded while this one played
        assertEquals(OfferStatus.AVAILABLE, provider.getOfferStatus());
        assertTrue(provider.isAvailable());
    }

    @Test
    public void openRewardedVideoRetriesAVideoThatIsNotReadyThenGivesUp() throws Exception {
        // The video group is replaced by one whose single provider is expected never to have a
        // video ready.
        backend.offerGroups.set(1, RewardsBackend.group("REWARDED_VIDEOS", "Videos", "none loads", 0x1565C0,
                RewardsBackend.program("admob-video", "AdMobVideoOfferwall", "", "admob-key")));
        getOffers();
        Result video = new Result();
        long start = System.currentTimeMillis();
        client.openRewardedVideo(activity, video);
        // The rejection names three attempts. The timing check requires them to be spread over at
        // least 4000 ms, so the retries must wait between attempts.
        assertEquals("reject maximum attempt reached (3)", await(video, 10000));
        assertTrue(System.currentTimeMillis() - start >= 4000);
    }

    /** The group rotates through its providers and skips those that can't play. */
    @Test
    public void nextOfferGoesRoundRobinOverAvailableProviders() throws Exception {
        // There are three video providers, and the middle one is expected to be unable to play.
        backend.offerGroups.set(1, RewardsBackend.group("REWARDED_VIDEOS", "Videos", "three", 0x1565C0,
                RewardsBackend.program("video-a", "AdMobVideoOfferwall", "a", "k"),
                RewardsBackend.program("video-none", "AdMobVideoOfferwall", "", "k"),
                RewardsBackend.program("video-c", "AdMobVideoOfferwall", "c", "k")));
        getOffers();
        OfferGroup group = offers().getOfferGroup(Type.REWARDED_VIDEOS);
        List<String> played = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each call starts the next provider in turn; onProgress records the uuid when a
            // provider reports STARTED.
            group.invokeNextOffer(activity, new LifecycleServiceCallback<OfferProvider>() {
                @Override
                public void onProgress(OfferProvider provider) {
                    if (provider.getOfferStatus() == OfferStatus.STARTED) played.add(provider.getUuid());
                }
            });
            // Idling after each call lets the start finish before the next call picks a provider.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Trace: call one plays video-a, call two skips video-none and plays video-c, and call
        // three wraps back to video-a.
        assertEquals(List.of("video-a", "video-c", "video-a"), played);
    }

    /** A handler is loaded by the class name the backend sends; an unknown or foreign class fails the provider. */
    @Test
    public void providersLoadTheirHandlerByClassName() throws Exception {
        // The offerwall group is replaced by an unknown class name, a class that is not a handler,
        // and one working provider.
        backend.offerGroups.set(0, RewardsBackend.group("OFFERWALLS", "Offers", "mixed", 0x2E7D32,
                RewardsBackend.program("missing", "NoSuchOfferwall", "w", "k"),
                Map.<String, Object>of("program", "not-a-handler", "programHandler", "java.lang.String"),
                RewardsBackend.program("survey", "PollfishOfferwall", "s", "pollfish-key")));
        getOffers();
        List<OfferProvider> providers = offers().getOfferProviders(Type.OFFERWALLS);
        List<ServiceFailure> failures = new ArrayList<>();
        for (OfferProvider provider : providers) {
            // Each provider is initialised again by hand, so onFailure can record the two bad
            // ones.
            provider.initialize(activity, new LifecycleServiceCallback<OfferProvider>() {
                @Override
                public void onFailure(ServiceFailure failure) {
                    failures.add(failure);
                }
            });
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, failures.size());
        assertEquals(OfferStatus.NOT_INITIALIZED, providers.get(0).getOfferStatus());
        assertEquals(OfferStatus.NOT_INITIALIZED, providers.get(1).getOfferStatus());
        // The working provider reaches AVAILABLE even though its neighbours failed.
        assertEquals(OfferStatus.AVAILABLE, providers.get(2).getOfferStatus());
        // the first provider that can play decides the group's status
        assertEquals(OfferStatus.AVAILABLE, offers().getOfferGroup(Type.OFFERWALLS).getOfferStatus());
    }

    /** A group that the server sends with a null provider list holds no offers; the others stay readable. */
    @Test
    public void aGroupWithANullProviderListHoldsNoOffers() throws Exception {
        Map<String, Object> group = RewardsBackend.group("SURVEYS", "More surveys", "none yet", 0xF57C00);
        // The key is put explicitly, so it is present with a null value rather than absent.
        group.put("offerProviders", null);
        backend.offerGroups.add(group);
        getOffers();
        assertEquals(4, offers().getOffers().size());
        // The download still succeeds with the null list, and the surveys type still has exactly
        // one provider, so the added group contributed none.
        assertEquals(1, offers().getOfferProviders(Type.SURVEYS).size());
    }

    /** The SDK's screens, started as the SDK starts them, looked at once and closed. */
    @Test
    public void screensStart() throws Exception {
        // The screen is started with the OFFER_TYPE extra, as the SDK passes it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfferListActivity.class).putExtra("OFFER_TYPE", "OFFERWALLS");
        org.robolectric.android.controller.ActivityController<OfferListActivity> screen = Robolectric.buildActivity(OfferListActivity.class, intent).setup();
        OfferListActivity list = screen.get();
        RecyclerView partners = list.findViewById(R.id.partnerList);
        long end = System.currentTimeMillis() + 10000;
        // The list's adapter is set only once the partners have loaded, so this loop polls for it
        // the same way await does.
        while (partners.getAdapter() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The screen must list two partners, hide the loading indicator and title the toolbar
        // after the offer wall group.
        assertEquals(2, partners.getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewById(R.id.offerListProgressbar).getVisibility());
        assertEquals("Offers", ((Toolbar) list.findViewById(R.id.sdk_toolbar)).getTitle().toString());
        // The controller takes the screen through pause, stop and destroy, so no live activity
        // remains.
        screen.pause().stop().destroy();

        // this device offers no background settings, so the setup screen refuses to open
        assertThrows(AppWhitelistingService.InaccessibleSettingsException.class,
                () -> Robolectric.buildActivity(AppWhitelistingSetupActivity.class).setup());

        // The debug menu only has to inflate; its content container must exist.
        assertNotNull(Robolectric.buildActivity(SdkDebugMenuActivity.class).setup().get().findViewById(R.id.contentDest));
    }
}
