/*
 * Posts a message query to the "message" endpoint. The Request carries the messageIds field, and
 * execute adds the license's dqaId before calling the inherited executePost.
 */
package com.v3d.equalcore.internal.webservice.endpoint;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.licence.LicenseProvider;
import com.v3d.equalcore.internal.webservice.WebServiceResponse;
import com.v3d.equalcore.internal.webservice.endpoint.params.ParamsBuilder;

import java.io.IOException;
import java.net.URL;

/**
 * Fetches the portal's messages; the request names the ids of the messages already stored.
 */
public class MessageWebService extends BaseWebService {

    public MessageWebService(URL baseUrl, @NonNull DefaultConfig customerConfiguration, @NonNull LicenseProvider clientInfo) {
        super("message", baseUrl, customerConfiguration, clientInfo);
    }

    public WebServiceResponse execute(@NonNull Request request) throws IOException {
        // Adds dqaId to the caller's request itself, so reusing a Request overwrites that one key.
        request.add("dqaId", clientInfo.loadLicense().getDqaId());
        return executePost(request);
    }

    public static class Request extends ParamsBuilder {

        /** @param messageIds the stored messages' ids, each followed by a comma */
        public Request setUrl(String messageIds) {
            // Stored under "messageIds"; calling it again replaces the previous list.
            return add("messageIds", messageIds);
        }

        @Override
        public Request add(String key, String value) {
            return (Request) super.add(key, value);
        }
    }
}
