/*
 * Mutable request description for ProtectedHttpClient. The url is fixed at construction; method,
 * headers, params, body, timeouts and caching are public fields set afterwards.
 */
package io.privonor.protection.core;

import java.util.HashMap;
import java.util.Map;

/**
 * A request for ProtectedHttpClient: the url, then the method, headers, query params and body to send.
 */
public class ProtectedHttpRequest {

    public final String url;
    public String method = "GET";
    public Map<String, String> headers = new HashMap<>();
    /**
     * Starts null, unlike headers, which is an empty map callers can add to directly.
     */
    public Map<String, String> params;
    public String body;
    public int connectTimeout = 10000;
    public int readTimeout = 10000;
    /**
     * Defaults to false.
     */
    public boolean useCaches;

    public ProtectedHttpRequest(String url) {
        this.url = url;
    }
}
