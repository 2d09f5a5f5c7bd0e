/*
 * Builds an Authorization header value: Bearer when built from a token, Basic when built from a
 * username and password.
 */
package com.misarel.sdk.androidlib.rest;

import org.springframework.http.HttpAuthentication;
import org.springframework.util.Base64Utils;

public class RestAuthentication extends HttpAuthentication
{
    private final String username;
    private final String password;

    private final String token;

    public RestAuthentication(final String username, final String password)
    {
        this.username = username;
        this.password = password;
        this.token = null;
    }

    public RestAuthentication(final String token)
    {
        this.username = null;
        this.password = null;
        this.token = token;
    }

    @Override
    public String getHeaderValue()
    {
        // Bearer token
        if (token != null)
            return "Bearer " + token;

        // Basic Auth
        byte[] bytes;
        // Base64 of "username:password" in the platform default charset; String.format writes a
        // null part as "null".
        bytes = String.format("%s:%s", username, password).getBytes();
        return "Basic " + Base64Utils.encodeToString(bytes);
    }
}
