/*
 * Sends a guest GET request to /greeting and shows the result as a toast. A success names the
 * server, falling back to a fixed label, along with its version. A failure shows the URI of the
 * ServerList server.
 */
package com.misarel.sdk.core.server;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.Loggable;
import com.misarel.mx.java.data.RestObject;
import com.misarel.sdk.androidlib.rest.RestExchange;
import com.misarel.sdk.androidlib.rest.SimpleCallback;
import com.misarel.sdk.api.Sdk;

import org.springframework.http.HttpMethod;

public class ServerGreeting implements RestObject {
	@JsonProperty public Integer count;
	@JsonProperty public String content;
	@JsonProperty public String version;
    @Loggable @JsonProperty public String server;

    public static void showServer () {
        new RestExchange<>(ServerGreeting.class)
            .setGuestAuthentication()
            .addPath("/greeting")
            .setHttpMethod(HttpMethod.GET)
            .setCallback(new SimpleCallback<RestExchange<?, ServerGreeting>>() {
            @Override
            public void invoke(RestExchange<?, ServerGreeting> response) {
            if (response.isSuccessful()) {
                final ServerGreeting sg = response.getResponseBody();
                // The label is only filled when the response leaves server null; the version is
                // shown as received, even when null.
                if (sg.server == null)
                    sg.server = "Beta Production Server";
                Sdk.env().toast("Connected to " + sg.server + "\nVersion " + sg.version, 1);
            }
            else
                Sdk.env().toast(ServerList.get().getUriBuilder().build().toUriString() + ":\nServer is down", 1);
            }
        }).execute();
    }
}
