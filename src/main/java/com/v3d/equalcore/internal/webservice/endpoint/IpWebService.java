/*
 * Queries the ip endpoint with a plain GET when no requirements are given, or with a GET carrying
 * two true/false query flags built from them.
 */
package com.v3d.equalcore.internal.webservice.endpoint;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.licence.LicenseProvider;
import com.v3d.equalcore.internal.utils.ip.IpRequirements;
import com.v3d.equalcore.internal.webservice.WebServiceResponse;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class IpWebService extends BaseWebService {

  public IpWebService(URL baseUrl, @NonNull DefaultConfig customerConfiguration, @NonNull LicenseProvider clientInfo) {
    super("ip", baseUrl, customerConfiguration, clientInfo);
  }

  public WebServiceResponse fetchIpInfo(@Nullable IpRequirements requirements) throws IOException {
    if (requirements == null) {
      // Null requirements mean no query string at all.
      return sendDefaultRequest();
    }
    List<Pair<String, String>> params = new ArrayList<>();
    params.add(new Pair<>("ip", requirements.getIspRequired() ? "true" : "false"));
    params.add(new Pair<>("isp", requirements.getPublicIpRequired() ? "true" : "false"));
    return executeGet(params);
  }
}
