/*
 * Builds one HTTP call fluently, then execute() sends it with JSON headers, optional API-version,
 * AB-state and Authorization headers, and a JSON body. run() maps the outcome to a RestState:
 * SUCCESS with a parsed body, or an error state with the caught exception. Static state (mapper,
 * executor, connections repository, AB state) is shared by every exchange, and setters take effect
 * only if called before execute, because run() reads the fields when it starts.
 */
package com.misarel.sdk.androidlib.rest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.misarel.mx.android.HandlerOps;
import com.misarel.mx.java.apm.ApmChildSpan;
import com.misarel.mx.java.apm.ApmSpan;
import com.misarel.mx.java.apm.LogLevel;
import com.misarel.sdk.javalib.callbacks.ServiceHandle;

import android.util.Log;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * One JSON request to the SDK's backend. The address is the active server of the connections
 * repository, unless setUrl names another. Without a callback execute() runs the request on the
 * calling thread; with one it runs in the background and the callback is told on the main thread:
 * invoke, then onSuccess or onFailure, each with this exchange.
 */
public class RestExchange<TRequest, TResponse> implements ServiceHandle<Void> {

    /**
     * A shared Jackson mapper: reads ignore unknown JSON fields, writes allow beans without
     * properties, and the Joda module handles Joda time types both ways.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .registerModule(new JodaModule())
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    /**
     * Shared by all asynchronous exchanges; a cached pool creates threads as needed and reuses
     * idle ones.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * The default until setConnectionsRepository replaces it; it is read when an exchange first
     * needs its URI builder and again in run() for credentials.
     */
    private static ConnectionsRepository connections = new ConnectionsRepository() { };
    /**
     * Sent as X-AB-State on every exchange run while it is non-null.
     */
    private static String abState;

    private final Class<TResponse> responseClass;
    private final String apiVersion;
    /**
     * Null until setUrl or the first builder() call, then reused, so paths and parameters
     * accumulate on it.
     */
    private UriComponentsBuilder uri;
    private HttpMethod httpMethod = HttpMethod.GET;
    private TRequest requestBody;
    /**
     * Null means run() sends no Authorization header.
     */
    private AccountType accountType;
    private SimpleCallback<? super RestExchange<TRequest, TResponse>> callback;
    private ApmSpan<?> apmSpan;
    /**
     * OFF silences the log line in run(); any other level logs at Android debug level.
     */
    private LogLevel logLevel = LogLevel.DEBUG;

    /**
     * Volatile because the worker thread writes it while other threads may read getState.
     */
    private volatile RestState state = RestState.CREATED;
    private TResponse responseBody;
    private Exception exception;

    public RestExchange(Class<TResponse> responseClass) {
        this(responseClass, null);
    }

    public RestExchange(Class<TResponse> responseClass, String apiVersion) {
        this.responseClass = responseClass;
        this.apiVersion = apiVersion;
    }

    /**
     * Sets the repository of servers and credentials that every exchange without its own URL uses.
     */
    public static void setConnectionsRepository(ConnectionsRepository repository) {
        connections = repository;
    }

    public static String getUserAgent() {
        return System.getProperty("http.agent", "MisarelSdk");
    }

    public static void setABState(String state) {
        abState = state;
    }

    public static String debugUtil_getABState() {
        return abState;
    }

    /**
     * The JSON body of an HTTP error as a map; empty when there is none or it is no JSON object.
     */
    public static Map<String, Object> getExceptionResponseBody(Throwable ex) {
        if (ex instanceof HttpStatusCodeException) {
            try {
                // For example, a 400 reply with body {"code":7} gives {code=7}; a JSON array,
                // plain text or an empty body fails to parse and falls through to the empty map.
                return mapper.readValue(((HttpStatusCodeException) ex).getResponseBodyAsByteArray(), new TypeReference<Map<String, Object>>() { });
            } catch (Exception ignore) {
            }
        }
        return Collections.emptyMap();
    }

    public RestExchange<TRequest, TResponse> setUrl(String url) {
        // Replaces the whole builder, so paths and parameters added earlier are lost; call it
        // before addPath and addParameter.
        uri = UriComponentsBuilder.fromHttpUrl(url);
        return this;
    }

    public RestExchange<TRequest, TResponse> addPath(String path) {
        // Appends to the base from setUrl or, without it, to the base from the connections
        // repository.
        builder().path(path);
        return this;
    }

    public RestExchange<TRequest, TResponse> addParameter(String name, Object value) {
        builder().queryParam(name, value);
        return this;
    }

    public RestExchange<TRequest, TResponse> setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
        return this;
    }

    public RestExchange<TRequest, TResponse> setRequestBody(TRequest requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    public RestExchange<TRequest, TResponse> setUserAuthentication() {
        return setUserAuthentication(AccountType.NAMED);
    }

    public RestExchange<TRequest, TResponse> setUserAuthentication(AccountType accountType) {
        this.accountType = accountType;
        return this;
    }

    public RestExchange<TRequest, TResponse> setGuestAuthentication() {
        return setUserAuthentication(AccountType.GUEST);
    }

    public RestExchange<TRequest, TResponse> setApmSpan(ApmSpan<?> apmSpan) {
        this.apmSpan = apmSpan;
        return this;
    }

    public RestExchange<TRequest, TResponse> setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public RestExchange<TRequest, TResponse> setCallback(SimpleCallback<? super RestExchange<TRequest, TResponse>> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Returns this exchange, typed for the caller's request type.
     */
    @SuppressWarnings("unchecked")
    public <T> RestExchange<T, TResponse> execute() {
        state = RestState.WAITING;
        // Without a callback the caller's thread blocks for the whole request and can read the
        // result when the call returns.
        if (callback == null) {
            run();
        } else {
            // onRequest runs on the calling thread before the request is queued.
            callback.onRequest();
            executor.execute(() -> {
                run();
                // The main-thread hop happens only after run() has set the final state, so every
                // callback sees the outcome.
                HandlerOps.invokeOnMainThread(() -> {
                    callback.onResponse();
                    callback.invoke(this);
                    if (isSuccessful()) callback.onSuccess(this);
                    else callback.onFailure(this);
                });
            });
        }
        // Unchecked: generics are erased, so T changes only the compile-time type, not the object.
        return (RestExchange<T, TResponse>) this;
    }

    private UriComponentsBuilder builder() {
        // Takes the repository's builder lazily, so addPath without setUrl builds on the active
        // server.
        if (uri == null) uri = connections.getUriBuilder();
        return uri;
    }

    private void run() {
        // Built before the try, so a failure here is not turned into a RestState.
        final String url = builder().build().toUriString();
        final ApmChildSpan span = apmSpan == null ? null : apmSpan.addSpan(httpMethod + " " + url);
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
            headers.set("User-Agent", getUserAgent());
            if (apiVersion != null) headers.set("X-Api-Version", apiVersion);
            if (abState != null) headers.set("X-AB-State", abState);
            if (accountType != null) {
                // One Authorization value per non-null credential; add appends, so two credentials
                // give two header values.
                List<HttpAuthentication> authentications = connections.getAuthentication(accountType);
                for (HttpAuthentication authentication : authentications) {
                    if (authentication != null) headers.add("Authorization", authentication.getHeaderValue());
                }
            }
            String body = requestBody == null ? null : mapper.writeValueAsString(requestBody);
            // A new RestTemplate on each run; the reply is read as a String so an empty body can
            // be checked before parsing.
            ResponseEntity<String> response = new RestTemplate(true).exchange(url, httpMethod, new HttpEntity<>(body, headers), String.class);
            String json = response.getBody();
            // A null or empty body still counts as SUCCESS with a null response, as with a 204
            // reply.
            responseBody = json == null || json.isEmpty() ? null : mapper.readValue(json, responseClass);
            state = RestState.SUCCESS;
        } catch (HttpStatusCodeException e) {
            // Spring throws this for 4xx and 5xx replies; its body can be read through
            // getExceptionResponseBody.
            exception = e;
            state = RestState.HTTP_ERROR;
        } catch (ResourceAccessException e) {
            exception = e;
            // Network failures are split by cause: a socket timeout gives TIMEOUT_NO_ANSWER, an
            // unknown host or a refused connection gives NO_SERVER, and anything else gives
            // IO_ERROR.
            state = e.getCause() instanceof SocketTimeoutException ? RestState.TIMEOUT_NO_ANSWER
                    : e.getCause() instanceof UnknownHostException || e.getCause() instanceof ConnectException ? RestState.NO_SERVER : RestState.IO_ERROR;
        } catch (Exception e) {
            // Catches JSON errors on either side and any other failure inside the try.
            exception = e;
            state = RestState.UNKNOWN_ERROR;
        }
        if (logLevel != LogLevel.OFF) Log.d("RestExchange", httpMethod + " " + url + " -> " + state + (exception == null ? "" : " " + exception));
        if (span != null) {
            // The span closes with the state name as its failure reason, for example NO_SERVER.
            if (isSuccessful()) span.success();
            else span.failure(state.name());
        }
    }

    public boolean isSuccessful() {
        return state == RestState.SUCCESS;
    }

    public RestState getState() {
        return state;
    }

    public Exception getException() {
        return exception;
    }

    public TResponse getResponseBody() {
        return responseBody;
    }

    public Class<TResponse> getResponseClass() {
        return responseClass;
    }
}
