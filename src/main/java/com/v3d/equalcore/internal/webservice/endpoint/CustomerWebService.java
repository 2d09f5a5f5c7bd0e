/*
 * Fetches customer settings from the customer endpoint, either by a form POST of caller-built
 * parameters or by a GET without parameters. CustomerRequestParams is a fluent builder whose
 * setters store each value, as given, under a fixed key.
 */
package com.v3d.equalcore.internal.webservice.endpoint;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.licence.LicenseProvider;
import com.v3d.equalcore.internal.webservice.WebServiceResponse;
import com.v3d.equalcore.internal.webservice.endpoint.params.ParamsBuilder;

import java.io.IOException;
import java.net.URL;

public class CustomerWebService extends BaseWebService {

  public CustomerWebService(URL baseUrl, @NonNull DefaultConfig customerConfiguration, @NonNull LicenseProvider clientInfo) {
    super("customer", baseUrl, customerConfiguration, clientInfo);
  }

  public WebServiceResponse fetchCustomer(CustomerRequestParams params) throws IOException {
    // Posts exactly the caller's fields; unlike the coupon and configuration services, nothing
    // from the license is added here apart from the User-Agent header.
    return executePost(params);
  }

  public WebServiceResponse fetchDefaultCustomer() throws IOException {
    // GET of the endpoint URL with no parameters and no body.
    return sendDefaultRequest();
  }

  public static class CustomerRequestParams extends ParamsBuilder {

    /**
     * Values are stored as given; buildFormBody skips any value that is not a String, so a null
     * stored here would be left out of the form.
     */
    public CustomerRequestParams setFolder(String folder) {
      return add("folder", folder);
    }

    public CustomerRequestParams setManufacturer(String manufacturer) {
      return add("manufacturer", manufacturer);
    }

    public CustomerRequestParams setModel(String model) {
      return add("model", model);
    }

    public CustomerRequestParams setMultiApp(String multiApp) {
      return add("multiApp", multiApp);
    }

    public CustomerRequestParams setOs(String os) {
      return add("os", os);
    }

    public CustomerRequestParams setOsVersion(String osVersion) {
      return add("osVersion", osVersion);
    }

    public CustomerRequestParams setRebuiltToken(String rebuiltToken) {
      return add("rebuiltToken", rebuiltToken);
    }

    public CustomerRequestParams setToken(String token) {
      return add("token", token);
    }

    public CustomerRequestParams setCouponCode(String couponCode) {
      return add("couponCode", couponCode);
    }

    @Override
    public CustomerRequestParams add(String key, String value) {
      // Narrows the return type so chained setters stay on this builder.
      return (CustomerRequestParams) super.add(key, value);
    }
  }
}
