package com.v3d.android.library.gateway.model.abstracts;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dynatrace.android.callback.OkCallback;

import java.io.IOException;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Base client that executes {@link GatewayAPI} requests against a gateway reachable at a given ip address.
 */
public abstract class GatewayClient {

    /** Parameter keys used by POST_BODY requests */
    public static final String MEDIA_TYPE = "media_type";
    /**
     * POST_BODY requests need both keys; they are read as request settings, not sent as form
     * fields.
     */
    public static final String BODY = "body";

    /** Source of the per-client request tag */
    public static final Random random = new Random();

    /** Tag attached to every request of this client */
    @NonNull
    public final String tag;

    /** The base scheme. */
    @NonNull
    public final String mScheme;

    /** The gateway ip address */
    @NonNull
    public final String mIpAddress;

    /** The http client */
    @NonNull
    public final OkHttpClient httpClient;

    /** The callback interface to be notified of requests results. */
    public static abstract class APICallback<T> {

        /**
         * Called each time a request completed to be handled by client.
         *
         * @param data Object that could contain possible response data if the request was successful
         */
        public void onCompleted(@Nullable T data) {

        }

        /**
         * Called each time a failed request needs to be handled by client
         *
         * @param httpExceptionCode Code returned by server, or null if there was no response
         * @param exception The exception we got to the server call
         */
        public void onFailure(@Nullable Integer httpExceptionCode, @NonNull IOException exception) {

        }
    }

    /**
     * Construct the client with all required information.
     *
     * @param scheme        The scheme. Typically http or https
     * @param ipAddress     The ip address of the gateway
     * @param httpClient    The http client
     */
    public GatewayClient(@NonNull String scheme, @NonNull String ipAddress, @NonNull OkHttpClient httpClient) {
        // One random tag per client, set on all its requests so they can be told apart from other
        // calls on a shared OkHttpClient.
        this.tag = ""+random.nextLong();
        mScheme = scheme;
        mIpAddress = ipAddress;
        this.httpClient = httpClient;
    }

    /**
     * Abstract method that builds up the request url.
     *
     * @param api   The GatewayAPI we want to execute
     * @param <T>   The APIData type of the API
     * @return      The url
     */
    public abstract <T extends APIData> String getUrlEndpoint(@NonNull GatewayAPI<T> api);

    /**
     * @param api   The api to execute asynchronously
     * @param <T>   The type of the APIData
     */
    public <T extends APIData> void execute(@NonNull GatewayAPI<T> api, @NonNull APICallback<T> callback) {
        String urlEndpoint = getUrlEndpoint(api);
        // HttpUrl.parse returns null for text it cannot read, such as a missing or unknown scheme;
        // that case fails at once on the calling thread with no HTTP code.
        HttpUrl httpUrl = HttpUrl.parse(urlEndpoint);
        if (httpUrl != null) {
            HttpUrl.Builder builder = httpUrl.newBuilder();
            final Request.Builder requestBuilder = new Request.Builder();
            switch (api.method) {
                case GET:
                    for (Map.Entry<String, String> entry : api.mParameters.entrySet()) {
                        // Query parameters are added through the builder, which percent-encodes
                        // keys and values.
                        builder.addQueryParameter(entry.getKey(), entry.getValue());
                    }
                    break;
                case POST_MULTIPART:
                    MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
                    for (Map.Entry<String, String> entry : api.mParameters.entrySet()) {
                        bodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                    }
                    // OkHttp rejects a multipart body with no parts, so POST_MULTIPART needs at
                    // least one parameter.
                    requestBuilder.post(bodyBuilder.build());
                    break;
                case POST_BODY:
                    String mediaType = api.mParameters.get(MEDIA_TYPE);
                    String body = api.mParameters.get(BODY);
                    // If either key is missing, no body is set and the request goes out as a GET.
                    // A media type OkHttp cannot parse yields a body without Content-Type.
                    if (mediaType != null && body != null) {
                        requestBuilder.post(RequestBody.create(MediaType.parse(mediaType), body));
                    }
                    break;
                case PUT:
                case DELETE:
                    throw new UnsupportedOperationException("Not yet implemented");
            }
            requestBuilder.url(builder.build());
            requestBuilder.tag(tag);
            for (Map.Entry<String, String> entry : api.mHeaders.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
            final Request request = requestBuilder.build();
            Log.v("GatewayClient" , "Will execute request "+request);
            // Callbacks run on OkHttp dispatcher threads, not the caller's thread. The ENTER/EXIT
            // calls wrap each callback for Dynatrace, and EXIT runs in finally even when the
            // callback throws.
            OkCallback.enqueue(httpClient.newCall(request), new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    OkCallback.onFailure_ENTER(call, e);
                    try {
                        Log.d("GatewayClient", "Failed to execute "+request+". Exception: "+e);
                        callback.onFailure(null, e);
                    } finally {
                        OkCallback.onFailure_EXIT();
                    }
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    OkCallback.onResponse_ENTER(call, response);
                    try {
                        // Only 2xx counts as success; a null value from getValue is still passed
                        // to onCompleted.
                        if (response.isSuccessful()) {
                            T value = api.getValue(response);
                            Log.v("GatewayClient" , "Did receive from request "+request+": "+value);
                            callback.onCompleted(value);
                        } else {
                            // Other codes are reported with the HTTP code and an IOException
                            // carrying the status message.
                            callback.onFailure(response.code(), new IOException(response.message()));
                        }
                    } finally {
                        response.close();
                        OkCallback.onResponse_EXIT();
                    }
                }
            });
        } else {
            callback.onFailure(null, new IOException("Invalid url endpoint: "+urlEndpoint));
        }
    }

    @Override
    @NonNull
    public String toString() {
        return "GatewayClient{" +
                "mScheme='" + mScheme + '\'' +
                ", mIpAddress='" + mIpAddress + '\'' +
                '}';
    }
}
