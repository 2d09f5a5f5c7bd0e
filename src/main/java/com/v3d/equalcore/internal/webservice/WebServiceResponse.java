/*
 * Wraps an OkHttp response and reads its status, body and two error headers.
 */
package com.v3d.equalcore.internal.webservice;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public class WebServiceResponse {
  private final Response response;

  public WebServiceResponse(Response response) {
    this.response = response;
  }

  public String readBody() throws IOException {
    // An OkHttp body can be consumed only once, so call either readBody or openBodyStream, not
    // both.
    return response.body().string();
  }

  public InputStream openBodyStream() throws IOException {
    return response.body().byteStream();
  }

  public int getErrorCode() {
    try {
      // A missing header gives null, which parseInt rejects, so an absent code and a non-numeric
      // code both return -1.
      return Integer.parseInt(response.header("X-V3D-Error-Code"));
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  public String getErrorMessage() {
    return response.header("X-V3D-Error-Message");
  }

  public int getStatusCode() {
    return response.code();
  }

  public boolean isError() {
    // True for 4xx and 5xx codes; a 304 gives false.
    return response.code() >= 400;
  }
}
