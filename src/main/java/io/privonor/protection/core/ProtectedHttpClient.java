/*
 * Executes a ProtectedHttpRequest over HTTPS and wraps the result in a ProtectedHttpResponse
 * rather than letting errors escape. openConnection builds the URL from the base url plus encoded
 * query parameters and applies the request's timeouts and cache flag; execute then checks for
 * HTTPS, sets method and headers, writes the body through ConnectionUtils, connects and reads the
 * status. A 2xx status yields the body text, decompressed when gzip-encoded, other statuses yield
 * an exception holding the error stream text, and any thrown exception gives status -998.
 */
package io.privonor.protection.core;

import com.dynatrace.android.callback.Callback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class ProtectedHttpClient {

    /**
     * Sends a {@link ProtectedHttpRequest}
     *
     * @param httpRequest The Request to execute
     * @return A {@link ProtectedHttpResponse} representing the response. If an exception occurs the status
     * is -998 and the response carries the exception
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public static ProtectedHttpResponse execute(ProtectedHttpRequest httpRequest) throws IOException {
        // Kept outside the try so finally can disconnect; it stays null when openConnection fails
        // or the type check throws, and then nothing is disconnected.
        HttpsURLConnection urlConnection = null;
        try {
            URLConnection connection = openConnection(httpRequest);
            // openConnection accepts both http and https, so this is where plain http is refused;
            // the exception is caught below and returned as -998.
            if (!(connection instanceof HttpsURLConnection)) {
                throw new IllegalStateException("Only Https connection allowed or set allowHttp in the HttpRequest");
            }
            urlConnection = (HttpsURLConnection) connection;
            urlConnection.setRequestMethod(httpRequest.method);
            // Headers first, then the body: writeBody takes the output stream, which opens the
            // connection, so headers set afterwards would be rejected.
            ConnectionUtils.applyHeaders(httpRequest, urlConnection);
            ConnectionUtils.writeBody(httpRequest, urlConnection);
            urlConnection.connect();
            int status = Callback.getResponseCode(urlConnection);
            // Success is any status from 200 to 299; a 204 still goes through readBody, while a
            // 404 reads getErrorStream, which becomes "" when it is null.
            return status >= 200 && status < 300
                    ? new ProtectedHttpResponse(status, readBody(urlConnection), null)
                    : new ProtectedHttpResponse(status, null,
                    new ProtectedHttpException("Http Error", ConnectionUtils.readStream(urlConnection.getErrorStream()), status));
        } catch (Exception e) {
            // Runtime exceptions such as the IllegalStateException above are caught as well, so
            // callers learn of failures through status -998 and the wrapped exception.
            return new ProtectedHttpResponse(-998, null, new ProtectedHttpException("Exception", e));
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }


    private static String readBody(HttpURLConnection urlConnection) throws IOException {
        // Only an exact "gzip" Content-Encoding triggers decompression; readStream then closes the
        // stream.
        boolean gzip = "gzip".equals(urlConnection.getContentEncoding());
        if (gzip) {
            return ConnectionUtils.readStream(
                    new GZIPInputStream(Callback.getInputStream(urlConnection)));
        } else {
            return ConnectionUtils.readStream(Callback.getInputStream(urlConnection));
        }
    }

    private static URLConnection openConnection(ProtectedHttpRequest httpRequest) throws IOException, ProtectedHttpException {
        boolean hasHost = httpRequest.url.startsWith("http");
        if (!hasHost) {
            throw new ProtectedHttpException(
                    "There is no HOST for the provided url: " + httpRequest.url);
        }
        final StringBuilder stringBuilder = new StringBuilder();
        // Modifying the url with path
        stringBuilder.append(httpRequest.url);

        final boolean hasParams =
                httpRequest.params != null && !httpRequest.params.isEmpty();
        // Adding parameters
        if (hasParams) {
            // "?" starts the query and "&" separates later pairs; values are encoded with
            // URLEncoder, keys are not. For params id="7" then q="a&b" the URL gains
            // "?id=7&q=a%26b".
            int index = 0;
            for (Map.Entry<String, String> entry : httpRequest.params.entrySet()) {
                try {
                    if (index == 0) {
                        stringBuilder.append("?");
                    } else {
                        stringBuilder.append("&");
                    }
                    stringBuilder.append(String.format("%s=%s", entry.getKey(),
                            URLEncoder.encode(entry.getValue(), "UTF-8")));
                    index++;
                } catch (UnsupportedEncodingException ignored) {
                }
            }
        }
        final String urlStr = stringBuilder.toString();
        URL url = new URL(urlStr);
        // Creating the connection does not contact the server, so the timeouts and cache flag set
        // next apply when it connects.
        URLConnection urlConnection = url.openConnection();
        Callback.openConnection(urlConnection);
        urlConnection.setConnectTimeout(httpRequest.connectTimeout);
        urlConnection.setReadTimeout(httpRequest.readTimeout);
        urlConnection.setDoInput(true);
        urlConnection.setUseCaches(httpRequest.useCaches);
        return urlConnection;
    }

}
