/*
 * Binds the "ticket" endpoint name to the portal base URL, customer configuration and license
 * through BaseWebService. It declares nothing beyond that constructor, so all behaviour comes from
 * BaseWebService.
 */
package com.v3d.equalcore.internal.webservice.endpoint;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.licence.LicenseProvider;

import java.net.URL;

/**
 * The portal's ticket web service, registered under "ticket"; the ticket library makes its calls.
 */
public class TicketWebService extends BaseWebService {

    public TicketWebService(URL baseUrl, @NonNull DefaultConfig customerConfiguration, @NonNull LicenseProvider clientInfo) {
        super("ticket", baseUrl, customerConfiguration, clientInfo);
    }
}
