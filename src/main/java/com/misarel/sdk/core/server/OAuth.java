/*
 * Keeps an API token current for the active server's credentials. start runs one refresher at once
 * on AsyncTask, registers another as a periodic task and schedules a third whenever the USER_UUID
 * property changes. A refresher returns early while the API token is still valid and otherwise
 * tries the refresh token. If that is not possible, it fetches an ID token using a hashed random
 * verifier and then trades the ID token, with the verifier, for API and refresh tokens stored in
 * the credentials. A static busy flag lets only one refresh run at a time.
 */
package com.misarel.sdk.core.server;

import android.os.AsyncTask;

import androidx.work.Constraints;
import androidx.work.NetworkType;

import com.google.common.io.BaseEncoding;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.data.RestObject;
import com.misarel.sdk.androidlib.rest.AccountType;
import com.misarel.sdk.androidlib.rest.JwtToken;
import com.misarel.sdk.androidlib.rest.RestExchange;
import com.misarel.sdk.androidlib.rest.RestState;
import com.misarel.sdk.api.BackgroundTask;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.SdkProperties;
import com.misarel.sdk.api.util.PeriodicTask;
import com.misarel.sdk.javalib.callbacks.ServiceResult;
import com.misarel.sdk.javalib.data.DataObserver;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.UUID;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

public class OAuth {

    /**
     * The version sent with every RestExchange built here.
     */
    private static String API_VERSION = "1.0";

    public static void start() {
        AsyncTask.execute(new TokenRefresher());
        Sdk.priv().addPeriodicTask(new TokenRefresher());
        Sdk.conf().addObserver(SdkProperties.USER_UUID, new DataObserver<String>() {
            @Override public void update(String data) {
                Sdk.priv().addBackgroundTask(new TokenRefresher());
            }
        });
    }


    /**
     * Response body mapping each token type to its token.
     */
    public static class JwtTokens extends HashMap<TokenType, JwtToken> implements RestObject {}

    public static class TokenRefresher implements PeriodicTask, BackgroundTask {
        /**
         * Static, so it is shared by all refreshers; it is set under the class lock and cleared in
         * finally.
         */
        private static boolean busy = false;
        /**
         * When true, call skips all validity checks and goes straight to the ID token flow.
         */
        private boolean forceRenewal = false;

        public TokenRefresher() {}

        public TokenRefresher(boolean forceRenewal) {
            this.forceRenewal = forceRenewal;
        }

        @Override public void run() {
            // The ServiceResult is thrown away when the refresher runs as a Runnable.
            call();
        }

        @Override public ServiceResult call() {

            // Check and set happen together under the lock, so a concurrent caller gets BUSY
            // instead of waiting.
            synchronized (TokenRefresher.class) {
                if (busy) return ServiceResult.BUSY;
                busy = true;
            }

            try {
                ServerCredentials credentials = ServerList.get().getActiveServer().getCredentials();
                JwtToken apiToken;

                if (!forceRenewal) {

                    if (credentials.isEmpty()) return ServiceResult.RESOURCE_NOT_FOUND;

                    apiToken = credentials.apiToken;
                    // The margin is 2 × 60 × 60 × 1000 = 7,200,000 ms, which is two hours.
                    if (apiToken != null && !apiToken.isExpired(2L * 60L * 60L * 1000L)) return ServiceResult.OK;

                    if (credentials.hasValidRefreshToken()) {
                        apiToken = refreshApiToken(credentials, null);
                        if (apiToken != null) return ServiceResult.OK;
                        // refreshApiToken clears the refresh token only on a 401. If the token is
                        // still valid here, the failure was something else and the full flow is
                        // not tried; if it was cleared, the code falls through to get a new ID
                        // token.
                        if (credentials.hasValidRefreshToken()) return ServiceResult.OPERATION_FAILED;
                    }
                }

                // The verifier is a random UUID string, and the challenge is the hex form of its
                // SHA-256 digest. Only the challenge is sent now; the verifier goes with the ID
                // token in the next request.
                String codeVerifier = UUID.randomUUID().toString();

                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                byte[] encodedHash = digest.digest(codeVerifier.getBytes());
                String codeChallenge = BaseEncoding.base16().encode(encodedHash);

                RestExchange<?, JwtTokens> requestExchange = new RestExchange<>(JwtTokens.class, API_VERSION)
                    .setUserAuthentication(AccountType.NAMED_BASIC)
                    .addPath("/app/oauth/local")
                    .addParameter("app_name", "MisarelSdkApp")
                    .addParameter("code_challenge", codeChallenge)
                    .setHttpMethod(HttpMethod.GET).execute();

                if (requestExchange.isSuccessful()) {
                    JwtTokens tokens = requestExchange.getResponseBody();
                    // The verifier is attached to the ID token so that refreshApiToken can send
                    // it.
                    JwtToken idToken = tokens.get(TokenType.ID_TOKEN).setCodeVerifier(codeVerifier);
                    JwtToken newToken = refreshApiToken(credentials, idToken);
                    if (newToken != null) return ServiceResult.OK;
                }
            } catch (Exception exception) {
                // Any exception, including a missing ID token in the response, is logged and ends
                // in OPERATION_FAILED.
                Logger.DIRECT.d(OAuth.class, exception.getMessage());
            } finally {
                // Also runs for the early returns inside try, so busy is released on every path
                // after it was set.
                busy = false;
            }

            return ServiceResult.OPERATION_FAILED;
        }

        /**
         * Sends either id_token or refresh_token, together with the code_verifier carried by that
         * token. On success it stores both new tokens and returns the API token; on failure it
         * returns null.
         */
        private JwtToken refreshApiToken(ServerCredentials credentials, JwtToken idToken) {
            JwtToken apiToken;
            JwtToken refreshToken;
            JwtToken token = idToken != null ? idToken : credentials.refreshToken;

            RestExchange<?, JwtTokens> requestExchange = new RestExchange<>(JwtTokens.class, API_VERSION);
            if (idToken != null) requestExchange.addParameter("id_token", token.getValue());
            else                 requestExchange.addParameter("refresh_token", token.getValue());

            requestExchange.addPath("/app/oauth/token")
                .addParameter("code_verifier", token.getCodeVerifier())
                .setHttpMethod(HttpMethod.GET).execute();

            if (requestExchange.isSuccessful()) {
                JwtTokens tokens = requestExchange.getResponseBody();

                apiToken = tokens.get(TokenType.API_TOKEN);
                refreshToken = tokens.get(TokenType.REFRESH_TOKEN);

                credentials.setApiToken(apiToken);
                // The new refresh token keeps the verifier of the token just used, so later
                // refreshes can send it again.
                credentials.updateRefreshToken(refreshToken, token.getCodeVerifier());

                return apiToken;
            }
            else if (requestExchange.getState() == RestState.HTTP_ERROR && ((HttpStatusCodeException)requestExchange.getException()).getStatusCode() == HttpStatus.UNAUTHORIZED)
                credentials.clearRefreshToken();

            return null;
        }

        @Override public Constraints getConstraints() {
            // Asks for a connected network before the task runs.
            return new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        }
    }

}
