/*
 * Builds one instance of each endpoint client from a URL pair and stores it under a fixed string
 * key for lookup. The constructor must store the configuration and license before calling
 * registerServices, because every service constructor is given those fields. getService returns
 * the stored instance as the common WebServiceApi type, which the caller casts to the concrete
 * service.
 */
package com.v3d.equalcore.internal.webservice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.licence.LicenseProvider;
import com.v3d.equalcore.internal.settings.UrlPair;
import com.v3d.equalcore.internal.webservice.endpoint.CouponWebService;
import com.v3d.equalcore.internal.webservice.endpoint.CustomerWebService;
import com.v3d.equalcore.internal.webservice.endpoint.IpWebService;
import com.v3d.equalcore.internal.webservice.endpoint.KpiUploader;
import com.v3d.equalcore.internal.webservice.endpoint.MessageWebService;
import com.v3d.equalcore.internal.webservice.endpoint.TicketWebService;
import com.v3d.equalcore.internal.webservice.endpoint.TraceEndPoint;
import com.v3d.equalcore.internal.webservice.endpoint.WebServiceApi;

import java.util.HashMap;

public class WebServiceRegistry {

    /**
     * Keys are customer, message, kpi, ip, ticket, coupon and trace; a lookup with any other key
     * returns null.
     */
    private final HashMap<String, WebServiceApi> services = new HashMap<>();

    @NonNull
    private final DefaultConfig customerConfiguration;

    @NonNull
    private final LicenseProvider clientInfo;

    //---------------------------------------------------------------------------------------------
    // METHODS
    //---------------------------------------------------------------------------------------------

    public WebServiceRegistry(@NonNull UrlPair urlPair, @NonNull DefaultConfig customerConfiguration, @NonNull LicenseProvider clientData) {
        this.customerConfiguration = customerConfiguration;
        this.clientInfo = clientData;
        // Runs last because the services read customerConfiguration and clientInfo, which would
        // still be null if they were assigned afterwards.
        registerServices(urlPair);
    }

    @Nullable
    public WebServiceApi getService(String key) {
        return services.get(key);
    }

    /**
     * Calling this again with another pair puts new instances under the same keys, replacing the
     * old ones. Each service built on BaseWebService also builds its own HTTP client.
     */
    public void registerServices(@NonNull UrlPair pair) {

        // Create the customer ws
        services.put("customer", new CustomerWebService(pair.getPrimaryUrl(), customerConfiguration, clientInfo));

        // Create the message push
        services.put("message", new MessageWebService(pair.getPrimaryUrl(), customerConfiguration, clientInfo));

        // Create key performance indicators uploader
        services.put("kpi", new KpiUploader(pair.getPrimaryUrl(), customerConfiguration, clientInfo));

        // Create the IpWebService
        services.put("ip", new IpWebService(pair.getPrimaryUrl(), customerConfiguration, clientInfo));

        // Create the TicketWebService
        services.put("ticket", new TicketWebService(pair.getPrimaryUrl(), customerConfiguration, clientInfo));

        // Create the CouponWebService
        services.put("coupon", new CouponWebService(pair.getPrimaryUrl(), customerConfiguration, clientInfo));

        //Create EndPoint Trace web service
        services.put("trace", new TraceEndPoint(pair.getPrimaryUrl(), customerConfiguration, clientInfo, pair.getFallbackUrl()));
    }
}
