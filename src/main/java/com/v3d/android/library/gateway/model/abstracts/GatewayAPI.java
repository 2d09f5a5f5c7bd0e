package com.v3d.android.library.gateway.model.abstracts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * Describes one gateway request and how to read its result; the client builds the URL from it, and
 * the fetcher uses each instance as a map key.
 */
public abstract class GatewayAPI<T extends APIData> {

    /** Log cat TAG */
    public static final String TAG = "GatewayAPI";

    /** Enumeration of the HTTP methods */
    public enum Method {
        GET,
        POST_MULTIPART,
        POST_BODY,
        PUT,
        DELETE
    }

    /** The API endpoint. */
    @NonNull
    public final String endpoint;
    /** The HTTP method for the API. */
    @NonNull
    public final Method method;
    /** The HTTP parameters. */
    @NonNull
    public final Map<String, String> mParameters;
    /** The HTTP headers. */
    @NonNull
    public final Map<String, String> mHeaders;

    /**
     * Constructor for given endpoint and method, with no parameters and no headers
     */
    public GatewayAPI(@NonNull String endpoint, @NonNull Method method) {
        // Each instance gets its own empty maps, so entries added later affect only this API.
        this(endpoint, method, new HashMap<>(), new HashMap<>());
    }

    /**
     * Full constructor for given endpoint, method, params and headers
     *
     * @param endpoint    The endpoint
     * @param method      The method
     * @param parameters  The request parameters
     * @param headers     The HTTP headers
     */
    public GatewayAPI(@NonNull String endpoint, @NonNull Method method, @NonNull Map<String, String> parameters, @NonNull Map<String, String> headers) {
        this.endpoint = endpoint;
        this.method = method;
        // The given maps are stored as passed, so later changes by the caller show up in the
        // request.
        mParameters = parameters;
        mHeaders = headers;
    }

    /**
     * @return The API endpoint.
     */
    @NonNull
    public String getEndpoint() {
        return endpoint;
    }

    /**
     * Call back method that extracts a T out of the raw server response.
     *
     * @param networkResponse The server response
     * @return The data extracted from server response or null.
     */
    @Nullable
    abstract public T getValue(@NonNull Response networkResponse);


    /**
     * @return True if the current API is required. False otherwise.
     */
    public boolean isRequired() {
        // Subclasses return true to make a failure of this API cancel every other call of the
        // fetch.
        return false;
    }

    @Override
    @NonNull
    public String toString() {
        return "GatewayAPI{" +
                "mEndpoint='" + endpoint + '\'' +
                ", mMethod=" + method +
                ", mParameters=" + mParameters +
                ", mHeaders=" + mHeaders +
                '}';
    }
}
