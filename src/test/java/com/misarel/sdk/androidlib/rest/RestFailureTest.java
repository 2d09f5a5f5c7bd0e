/*
 * Checks how RestState turns a failed RestExchange into a ServiceFailure. The cases are an error
 * answer from the backend, a path the backend doesn't know, and a port nobody listens on. execute
 * runs the request, and the state and failure are read afterwards.
 */
package com.misarel.sdk.androidlib.rest;

import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.javalib.callbacks.ServiceResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.springframework.http.HttpMethod;

import java.net.ServerSocket;
import java.util.Map;

import servers.RewardsBackend;

import static org.junit.Assert.assertEquals;

/** How a failed request reaches the caller: the backend's refusal, and a server that is not there. */
@RunWith(RobolectricTestRunner.class)
public class RestFailureTest {

    @Test
    public void aRefusalCarriesTheBackendsErrorId() throws Exception {
        // Starting the backend sets the system property that is read as the base URL below.
        RewardsBackend.start();
        RestExchange<?, Map> exchange = new RestExchange<>(Map.class)
                .setUrl(System.getProperty(RewardsBackend.MASTER_URL_PROPERTY))
                .addPath("/partnerapi/sdk/config")
                .addParameter("partnerKey", "")
                .setHttpMethod(HttpMethod.POST)
                .execute();
        // The backend answers this config request with an error, so the state is HTTP_ERROR and
        // the failure maps to NO_AUTHORIZATION.
        assertEquals(RestState.HTTP_ERROR, exchange.getState());
        assertEquals(ServiceResult.NO_AUTHORIZATION, RestState.getServiceFailure(exchange).getServiceResult());

        exchange = new RestExchange<>(Map.class).setUrl(System.getProperty(RewardsBackend.MASTER_URL_PROPERTY)).addPath("/nothing").execute();
        ServiceFailure failure = RestState.getServiceFailure(exchange);
        assertEquals(ServiceResult.RESOURCE_NOT_FOUND, failure.getServiceResult());
        // The error code carries the backend's own error id, not a generic text.
        assertEquals("no such resource", failure.getErrorCode());
    }

    @Test
    public void aMissingServerIsNoServer() throws Exception {
        int port;
        // Binding port 0 yields a free port, and closing the socket before the request leaves
        // nothing listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        RestExchange<?, Map> exchange = new RestExchange<>(Map.class).setUrl("http://127.0.0.1:" + port + "/api").execute();
        // A refused connection maps to NO_SERVER rather than to an HTTP error.
        assertEquals(ServiceResult.NO_SERVER, RestState.getServiceFailure(exchange).getServiceResult());
    }
}
