/*
 * Provides the shared HTTP layer for the endpoint clients. Each instance builds its own OkHttp
 * client at construction, then sends GET or form-encoded POST requests to one endpoint URL and
 * returns the reply as a WebServiceResponse. Client setup runs in a fixed order: TLS setup for
 * older Android versions and certificate pinning, then timeouts, then the optional alternative
 * trust setup, then the subclass hook customizeClient. Every request carries a User-Agent header
 * built from the loaded license, and each call blocks until the response arrives.
 */
package com.v3d.equalcore.internal.webservice.endpoint;

import android.os.Build;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.dynatrace.android.callback.OkCallback;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.licence.LicenseProvider;
import com.v3d.equalcore.internal.utils.HttpUtils;
import com.v3d.equalcore.internal.webservice.WebServiceResponse;
import com.v3d.equalcore.internal.webservice.endpoint.params.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.TlsVersion;

public abstract class BaseWebService implements WebServiceApi {

  private final URL baseUrl;
  private final OkHttpClient httpClient;
  /**
   * Package-private and not final because ConfigurationWebService rewrites it; the change lasts
   * for every later request on that instance.
   */
  String endpointUrl;

  @NonNull
  private final DefaultConfig customerConfiguration;

  @NonNull
  protected final LicenseProvider clientInfo;

  BaseWebService(String path, URL baseUrl, @NonNull DefaultConfig customerConfiguration, @NonNull LicenseProvider clientInfo) {
    // Uses a 30 second read and write timeout.
    this(path, baseUrl, 30, customerConfiguration, clientInfo);
  }

  BaseWebService(String path, URL baseUrl, long readTimeout, @NonNull DefaultConfig customerConfiguration, @NonNull LicenseProvider clientInfo) {
    this.baseUrl = baseUrl;
    this.clientInfo = clientInfo;
    this.endpointUrl = baseUrl + "/ws/6/" + path;
    this.customerConfiguration = customerConfiguration;

    // createClientBuilder reads customerConfiguration, so that field must be assigned above before
    // this call. The connect timeout is fixed at 10 seconds, while read and write both use
    // readTimeout.
    OkHttpClient.Builder builder = createClientBuilder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .writeTimeout(readTimeout, TimeUnit.SECONDS);

    // Runs after createClientBuilder, so a socket factory set here takes the place of the one set
    // by configureTls.
    if (customerConfiguration.isHiddenDisableCertificateValidation()) {
        configureUnsafeSsl(builder);
    }

    // Called from the constructor, so an override runs before the subclass's own fields are
    // initialized and must not depend on them.
    customizeClient(builder);

    httpClient = builder.build();
  }

    /**
     * Forces TLS 1.2 ({@link ConnectionSpec#MODERN_TLS}) on SDK >= 16 and < 22, with {@link ConnectionSpec#COMPATIBLE_TLS}
     * and {@link ConnectionSpec#CLEARTEXT} as fallbacks
     */
    private void configureTls(@NonNull OkHttpClient.Builder builder) {
        // Covers API 16 through 21, since LOLLIPOP_MR1 is 22; newer versions keep OkHttp's default
        // specs and socket factory.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);

                builder.sslSocketFactory(new Tls12SocketFactory(sslContext.getSocketFactory()));

                // The specs are listed in order of preference: TLS 1.2 with modern cipher suites
                // first, then the compatible spec, then cleartext for plain http URLs.
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                builder.connectionSpecs(specs);

            } catch (Exception exc) {
                // A failure is only logged; the client is still built, keeping whatever part of
                // this setup succeeded before the failure.
                EQLog.e("V3D-EQ-HTTP-UTILS", "OkHttpTLSCompat Error while setting TLS 1.2 (" + exc + ")");
            }
        }

    }


    /**
     * Plain GET of the endpoint URL, with no query parameters and no body.
     */
    WebServiceResponse sendDefaultRequest() throws IOException {
        Request request = (new Request.Builder()).url(this.endpointUrl)
                .addHeader("User-Agent", HttpUtils.getUserAgent(this.clientInfo.loadLicense()))
                .build();

        return new WebServiceResponse(OkCallback.execute(httpClient.newCall(request)));
    }

  WebServiceResponse executeGet(List<Pair<String, String>> params) throws IOException {
    Request request = new Request.Builder()
      .url(buildUrl(endpointUrl, params))
      .addHeader("User-Agent", HttpUtils.getUserAgent(clientInfo.loadLicense()))
      .build();
    return new WebServiceResponse(OkCallback.execute(httpClient.newCall(request)));
  }

    WebServiceResponse executePost(RequestParams params) throws IOException {
        EQLog.d("V3D-EQ-HTTP-UTILS", "Call " + endpointUrl + " with parameters " + params);
        Request request = buildRequest(params);

        Call httpCall = httpClient.newCall(request);

        WebServiceResponse response = new WebServiceResponse(OkCallback.execute(httpCall));

        // Logged for every reply, including error statuses, which are returned to the caller
        // rather than thrown.
        EQLog.d("V3D-EQ-HTTP-UTILS", "Web service call with URL: " + endpointUrl + " HTTP response code: " + response.getStatusCode());

        return response;
    }

  private void configureUnsafeSsl(@NonNull final OkHttpClient.Builder builder) {
    try {
      TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory use the platform's default trusted certificates.
      trustManagerFactory.init((KeyStore) null);
      X509TrustManager defaultTrustManager = null;
      // Takes the first X509TrustManager, which OkHttp needs alongside the socket factory. If none
      // is found, the exception falls into the catch below.
      for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
        if (tm instanceof X509TrustManager) {
          defaultTrustManager = (X509TrustManager) tm;
          break;
        }
      }
      if (defaultTrustManager == null) {
        throw new IllegalStateException("No X509TrustManager available");
      }
      final X509TrustManager[] trustAllCerts = new X509TrustManager[] { defaultTrustManager };
      // Install the platform default trust manager
      final SSLContext sslContext = SSLContext.getInstance("SSL");
      sslContext.init(null, trustAllCerts, new SecureRandom());
      builder.sslSocketFactory(sslContext.getSocketFactory(), trustAllCerts[0]);
      // Hostnames are checked through verifyHostname by the platform's default HttpsURLConnection
      // verifier.
      builder.hostnameVerifier((s, sslSession) -> verifyHostname(s, sslSession));

    } catch (Exception e) {
      // Any failure happens before the builder is changed, so the builder keeps the settings it
      // had before this method ran.
      EQLog.w("V3D-EQ-HTTP-UTILS", "Failed to init unsafe OkHttp client, use a safe client instead");
    }
  }

  private String buildUrl(String url, List<Pair<String, String>> params) {
    try {
      // Only the scheme, host, path and an explicit port are taken from url. getPort returns -1
      // when no port is written, and OkHttp then uses the scheme's default.
      URI uri = new URI(url);
      HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
        .host(uri.getHost())
        .scheme(uri.getScheme())
        .encodedPath(uri.getPath());
      if (uri.getPort() != -1) urlBuilder.port(uri.getPort());
      for (Pair<String, String> param : params) {
        // Added as already encoded, so names and values must be URL-safe; true/false flags need no
        // escaping.
        urlBuilder.addEncodedQueryParameter(param.first, param.second);
      }
      url = urlBuilder.build().toString();
    } catch (URISyntaxException e) {
      // Fall back to the unmodified URL
    }
    // After a URISyntaxException, the params are dropped rather than appended.
    return url;
  }

    /**
     * Build the form body to send with an {@link Request} properties stored inside the params argument
     *
     * @param params The parameters to convert into the request body
     * @return A not null {@link RequestBody} to send with a {@link Request}
     */
    @NonNull
    protected RequestBody buildFormBody(@NonNull final RequestParams params) {
        FormBody.Builder bodyRequestBuilder = new FormBody.Builder();

        StringBuilder log = new StringBuilder();
        // Only String and File values reach the form; any other value type, including null, is
        // skipped without notice.
        for (Map.Entry<String, Object> entry : params.getParams().entrySet()) {
            if (entry.getValue() instanceof String) {
                // add encodes the value itself, unlike the file branch below, whose content is
                // already percent-encoded.
                bodyRequestBuilder.add(entry.getKey(), String.valueOf(entry.getValue()));
                log.append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
            } else if (entry.getValue() instanceof File) {
                File file = (File) entry.getValue();
                StringBuilder fileContent = new StringBuilder();
                // The whole file is held in memory as text three characters per byte long. After
                // masking, byte -1 becomes %ff and byte 10 becomes %0a, with lowercase hex from
                // Character.forDigit.
                try (FileInputStream fis = new FileInputStream(file)) {
                    byte[] buf = new byte[1024];
                    int n;
                    //noinspection NestedAssignment
                    while ((n = fis.read(buf)) != -1) {
                        // each byte as one percent-encoded octet, so that a binary file arrives whole
                        for (int i = 0; i < n; i++) fileContent.append('%').append(Character.forDigit((buf[i] >> 4) & 0xf, 16)).append(Character.forDigit(buf[i] & 0xf, 16));
                    }
                } catch (IOException e) {
                    // Read errors are ignored, the content read so far is sent
                } finally {
                    log.append(entry.getKey()).append(": ").append(fileContent.toString()).append("\n");
                    // addEncoded keeps the escapes as built, so the server decodes the original
                    // bytes. Because this is in finally, a file that fails to open is still sent
                    // as an empty field.
                    bodyRequestBuilder.addEncoded(entry.getKey(), fileContent.toString());
                }
            }
        }
        // Logged once, after the loop, at verbose level.
        EQLog.v("V3D-EQ-HTTP-UTILS", log.toString());

        return bodyRequestBuilder.build();
    }

    // ---------------------------------------------------------------------------------------------
    // PRIVATE
    // ---------------------------------------------------------------------------------------------

    /**
     * Build an HTTP request with a POST request
     *
     * @param params Params to set in the request body
     * @return An HTTP request
     */
    private @NonNull
    Request buildRequest(@NonNull final RequestParams params) {

        RequestBody bodyRequest = buildFormBody(params);

        EQLog.i("V3D-EQ-HTTP-UTILS", "URL: " + endpointUrl + " Parameters: " + bodyRequest.toString());
        //Return the request
        return new Request.Builder().url(endpointUrl)
                .addHeader("User-Agent", HttpUtils.getUserAgent(clientInfo.loadLicense()))
                .post(bodyRequest)
                .build();
    }

    /**
     * Can be used to customize the http client but remember to add first the configuration to the builder to ensure that the client is secured
     *
     * @param builder A builder
     */
    protected void customizeClient(@NonNull OkHttpClient.Builder builder) {
        //nothing to do by default
    }

  @NonNull
  private OkHttpClient.Builder createClientBuilder() {
      //return a builder
      OkHttpClient.Builder builder = new OkHttpClient.Builder();

      //Configure some builder options
      configureTls(builder);
    try {
      // If reading the pin or the base URL throws EQFunctionalException, the client is built
      // without pinning and only an error is logged.
      String sha256 = customerConfiguration.getCertificatePin();
      CertificatePinner certificatePinner = new CertificatePinner.Builder()
              .add(customerConfiguration.getBaseUrl().getHost(), sha256)
              .build();

      builder.certificatePinner(certificatePinner);

    } catch (EQFunctionalException e) {
      EQLog.e("V3D-EQ-HTTP-UTILS", e.getMessage());
    }

    return builder;
  }

  /**
   * Returns the base URL given at construction, not endpointUrl.
   */
  public URL getUrl() {
    return baseUrl;
  }

  private static boolean verifyHostname(String hostname, SSLSession sslSession) {
    // Delegates so that the check matches the one HttpsURLConnection uses by default.
    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
  }
}
