package com.v3d.android.library.gateway.model.abstracts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.gateway.callback.GatewayAuthenticationCallback;
import com.v3d.android.library.gateway.model.raw.RawGateway;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Base class that here mainly defines a model to execute a set of API calls
 *
 * @param <C>   The gateway client to use for executing the calls
 * @param <G>   The generic type for all calls that extracts a {@link APIData} value
 *              (in that case can be covariant with <A>)
 * @param <B>   The builder of {@link GatewayData}
 * @param <D>   Gateway Data which handle the model we have fetched from the gateway
 * @param <M>   The gateway data mapper which will handle the mapping of model to KPI events
 * @param <A>   The response from authentication request
 * @param <R>   The response from the race requests
 */
public abstract class GatewayDataFetcher<
        C extends GatewayClient,
        G extends APIData,
        B extends GatewayData.Builder<D>,
        D extends GatewayData,
        M extends GatewayDataMapper<D>,
        A extends G,R extends G> {

    /** Log cat TAG for LOG */
    public static final String TAG = "GatewayDataFetcher";

    /** The client used to execute the calls */
    @NonNull
    public final C gatewayClient;
    /** The output mapper */
    @NonNull
    public final M gatewayDataMapper;
    /** Executor service to be able to run on background */
    @NonNull
    public final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /** Current future to check if thread is already running */
    @Nullable
    public Future<?> future;
    /** The authentication response */
    @NonNull
    public final AtomicReference<A> authenticationResponse = new AtomicReference<>();
    /** Interface callback for {@link GatewayDataFetcher#fetch(GatewayDataFetcherCallback)} */
    public interface GatewayDataFetcherCallback<D> {
        void onCompleted(@NonNull GatewayDataFetcher<?, ?, ?, ?, ?, ?,?> gatewayDataFetcher, @Nullable D mappedData);
    }

    /**
     * Default constructor
     */
    public GatewayDataFetcher(@NonNull C gatewayClient, @NonNull M gatewayDataMapper) {
        // Save variables
        this.gatewayClient = gatewayClient;
        this.gatewayDataMapper = gatewayDataMapper;
    }

    /**
     * @return The gateway data builder
     */
    @NonNull
    public abstract B getBuilder();

    /**
     * Executes all APIs and completes the builder
     *
     */
    private void fetchAll(final GatewayDataFetcherCallback<D> callback) {

        // Create builder
        final B builder = getBuilder();
        // Failures of this fetch, replacing the builder's ones once done
        final ConcurrentHashMap<GatewayAPI, Exception> failedApis = new ConcurrentHashMap<>();

        // Get fields from builder
        Map<GatewayAPI<? extends G>, GatewayClient.APICallback<? extends G>> mapOfAPIs = getGatewayAPIs(builder);

        // Keep track of failures and completion to be notified of request pool execution completion
        final AtomicBoolean isRequiredRequestFailure = new AtomicBoolean(false);
        // One count per API; an empty map makes the wait return at once.
        final CountDownLatch countDownLatch = new CountDownLatch(mapOfAPIs.size());

        // Execute all requests
        for (Map.Entry<GatewayAPI<? extends G>, GatewayClient.APICallback<? extends G>> entry : mapOfAPIs.entrySet()) {
            final GatewayAPI<? extends G> api = entry.getKey();
            final GatewayClient.APICallback<? extends G> apiCallback = entry.getValue();
            //noinspection unchecked
            gatewayClient.execute((GatewayAPI<G>) api, new GatewayClient.APICallback<G>() {
                // Forwards the result to the per-API callback, then counts down. If that callback
                // throws, the countdown is skipped and the wait lasts until the timeout.
                @Override
                public void onCompleted(@Nullable G data) {
                    // Call parent
                    //noinspection unchecked
                    ((GatewayClient.APICallback<G>) apiCallback).onCompleted(data);
                    // Decrement latch
                    countDownLatch.countDown();
                }

                @Override
                public void onFailure(@Nullable Integer httpExceptionCode, @NonNull IOException exception) {
                    // Record the failure unless a required request already failed
                    if (!isRequiredRequestFailure.get()) {
                        // Once a required API has failed, failures reported later are not
                        // recorded; the required failure itself is stored before the flag is set.
                        failedApis.put(api, exception);
                    }
                    // Check if request cancel is needed
                    if (api.isRequired()) {
                        // cancelAll stops every queued or running call on this OkHttpClient's
                        // dispatcher, including calls outside this fetch if the client is shared.
                        // Cancelled calls report through onFailure and still count down.
                        gatewayClient.httpClient.dispatcher().cancelAll();
                        isRequiredRequestFailure.compareAndSet(false, true);
                    }
                    // Request is completed even if it failed, so countdown
                    //noinspection unchecked
                    ((GatewayClient.APICallback<G>) apiCallback).onFailure(httpExceptionCode, exception);
                    // A failed request still counts as done, so the latch reaches zero once every
                    // API has answered either way.
                    countDownLatch.countDown();
                }
            });
        }

        // Await completion
        try {
            // After 10 seconds the builder is finished with whatever has arrived; an interrupt and
            // a timeout are treated the same. Late callbacks still reach their per-API callbacks
            // but miss the copied failure map.
            countDownLatch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }

        // Finish builder
        builder.mMapOfFailedAPIs = new HashMap<>(failedApis);
        // Complete
        callback.onCompleted(this, builder.build());
        // Done, allow a new fetch
        synchronized (GatewayDataFetcher.this) {
            // fetch holds the same lock while storing the submitted future, so this reset cannot
            // run before it and leave a stale future behind.
            future = null;
        }
    }

    /**
     * Starts fetching all APIs in background unless a fetch is already running
     *
     * @param callback Contains a reference to current fetcher object plus a generic D return.
     */
    public final synchronized void fetch(@NonNull final GatewayDataFetcherCallback<D> callback) {
        // Check
        if (future == null) {
            // Only one fetch runs at a time; a call made while one is running is ignored and its
            // callback is never invoked.
            future = executorService.submit(() -> fetchAll(callback));
        }
    }

    /**
     * Unpack parameters and adds a tuple <GatewayAPI, APICallback> to mapOfAPIs
     */
    public <T extends G> void add(@NonNull Map<GatewayAPI<? extends G>, GatewayClient.APICallback<? extends G>> mapOfAPIs, @NonNull GatewayAPI<T> api, @NonNull GatewayClient.APICallback<T> callback) {
        // The shared T ties each API to a callback of the same data type; adding an API equal to
        // one already present replaces its callback.
        mapOfAPIs.put(api, callback);
    }

    /**
     * @return Null if not possible. The authentication API if authentication is possible
     */
    @Nullable
    public abstract GatewayAPI<A> getAuthenticationAPI(@Nullable String userName, @Nullable String passCode);

    /**
     * Authenticates without user name and pass code
     */
    public void authenticate(@Nullable GatewayAuthenticationCallback authenticationCallback) {
        authenticate(null, null, authenticationCallback);
    }

    /**
     *
     * @param userName      The user name or null if not required
     * @param passCode      The pass code or null if not required
     * @param authenticationCallback The callback notified of the authentication result. True if it worked
     *                               or if no authentication API is available. False otherwise.
     *
     */
    public void authenticate(@Nullable String userName, @Nullable String passCode, @Nullable final GatewayAuthenticationCallback authenticationCallback) {
        // A null API means no authentication is needed, reported as success right away on the
        // calling thread.
        GatewayAPI<A> authenticationAPI = getAuthenticationAPI(userName, passCode);
        if (authenticationAPI != null) {
            gatewayClient.execute(authenticationAPI, new GatewayClient.APICallback<A>() {
                @Override
                public void onCompleted(@Nullable A data) {
                    super.onCompleted(data);
                    // A null result reports failure and keeps the previous response.
                    if (data != null) {
                        authenticationResponse.set(data);
                    }
                    if (authenticationCallback != null) {
                        authenticationCallback.onAuthenticationCompleted(data != null);
                    }
                }

                @Override
                public void onFailure(@Nullable Integer httpExceptionCode, @NonNull IOException exception) {
                    super.onFailure(httpExceptionCode, exception);
                    // Any failure clears the stored response.
                    authenticationResponse.set(null);
                    if (authenticationCallback != null) {
                        authenticationCallback.onAuthenticationCompleted(false);
                    }
                }
            });
        } else if (authenticationCallback != null) {
            authenticationCallback.onAuthenticationCompleted(true);
        }
    }

    /**
     * Mapping is done in background
     */
    private void deliverMapped(GatewayDataFetcherCallback<RawGateway> callback, GatewayDataFetcher gatewayDataFetcher, GatewayData gatewayData) {
        // Runs on the fetch thread; the cast relies on the builder producing a D. The mapper may
        // return null.
        callback.onCompleted(gatewayDataFetcher, gatewayDataMapper.map((D) gatewayData));
    }

    /**
     * Main method to actually fetch the KPI.
     *
     * @param gatewayDataFetcherCallback The callback for get notified of completion
     */
    public void fetchKpi(@NonNull GatewayDataFetcherCallback<RawGateway> gatewayDataFetcherCallback) {
        fetch((gatewayDataFetcher, gatewayData) -> deliverMapped(gatewayDataFetcherCallback, gatewayDataFetcher, gatewayData));
    }

    /**
     * @return The APIs to execute with their callbacks. Called in background.
     */
    @NonNull
    public abstract Map<GatewayAPI<? extends G>, GatewayClient.APICallback<? extends G>> getGatewayAPIs(@NonNull B builder);

    /**
     * @return The last successful authentication response
     */
    @Nullable
    public A getAuthenticationResponse() {
        return authenticationResponse.get();
    }

    /**
     * Do the latency measurement on current gateway
     *
     * @param latencyApiCallback the callback to know what happened
     */
    public void race(@NonNull final GatewayClient.APICallback<R> latencyApiCallback) {
        // The race call goes straight to the given callback and is neither counted by nor queued
        // behind a fetch.
        gatewayClient.execute(getRaceAPI(), latencyApiCallback);
    }

    /**
     * @return The {@link GatewayAPI} to use for do the latency measurement on current gateway
     */
    @NonNull
    public abstract GatewayAPI<R> getRaceAPI();

    @Override
    @NonNull
    public String toString() {
        return "GatewayDataFetcher{" +
                "mAuthenticationResponse=" + authenticationResponse +
                ", mGatewayClient=" + gatewayClient +
                ", mGatewayDataMapper=" + gatewayDataMapper +
                ", mExecutorService=" + executorService +
                ", mFuture=" + future +
                '}';
    }
}
