/*
 * Sends HTTPS requests built from an HttpRequest and either saves the response body to a file or
 * returns it as a string, reporting the outcome in an HttpResponse instead of throwing. Both
 * public methods run in the same order: openConnection builds the URL with query parameters and
 * sets timeouts and caching, StreamUtils applies headers and writes any body, then the connection
 * is opened and the status is read through Callback. Error statuses carry the error stream text in
 * an HttpException, any caught exception becomes status -998, and the connection, once assigned,
 * is disconnected in finally.
 */
package io.privonor.core.net;

import android.util.Log;

import androidx.annotation.Nullable;

import com.dynatrace.android.callback.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class HttpDownloader {

    /**
     * Sends a {@link HttpRequest} and writes the response body to a file.
     *
     * @param httpRequest   The Request to download a file from the given URL
     * @param outputPath    the folder the file is written to, created if missing
     * @param outputfile    the name of the file inside the output folder
     * @param downloadListener a listener for the progress of the download
     * @return A {@link HttpResponse} representing the response. If an exception occurs the status is -998
     * and the response carries the exception
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public static HttpResponse download(
            HttpRequest httpRequest,
            String outputPath,
            String outputfile,
            @Nullable DownloadListener downloadListener
    ) throws IOException {
        // Declared outside the try so finally can release whatever was opened before a failure;
        // each stays null if the step that sets it was not reached, which closeQuietly and the
        // null check allow for.
        InputStream is = null;
        HttpsURLConnection urlConnection = null;
        FileOutputStream os = null;
        try {
            // The cast is unchecked: an http URL yields a non-HTTPS connection, and the
            // ClassCastException is caught below and reported as status -998.
            urlConnection = (HttpsURLConnection) openConnection(httpRequest);
            StreamUtils.applyHeaders(httpRequest, urlConnection);
            // Replaces the connect timeout taken from the request with 1000 ms, and it has to come
            // before writeBody, because taking the output stream opens the connection.
            urlConnection.setConnectTimeout(1000);
            StreamUtils.writeBody(httpRequest, urlConnection);
            urlConnection.connect();
            int status = Callback.getResponseCode(urlConnection);

            // Only 200 counts as success here, whereas execute accepts any 2xx; a 204 or 206
            // returns an HttpException whose text is empty when getErrorStream gives null.
            if (status != HttpURLConnection.HTTP_OK) {
                return new HttpResponse(
                        status,
                        null,
                        new HttpException(
                                "Http Error",
                                StreamUtils.readStream(urlConnection.getErrorStream()),
                                status
                        )
                );
            }
            // mkdirs also creates missing parent folders; its result is not checked, so a folder
            // that cannot be created surfaces as the FileOutputStream failing and status -998.
            final File outputFolder = new File(outputPath);
            if (!outputFolder.exists()) {
                outputFolder.mkdirs();
            }
            final File file = new File(outputFolder, outputfile);
            os = new FileOutputStream(file);
            is = Callback.getInputStream(urlConnection);
            // total counts bytes written so far; len is the Content-Length header, or -1 when the
            // server sends none, for example with chunked transfer.
            int total = 0;
            byte[] buffer = new byte[32768];
            int len = urlConnection.getContentLength();
            int count;

            // Copies in 32 KB chunks and reports after each one; if every read fills the buffer, a
            // 100000-byte body reports 32768, 65536, 98304 and 100000, each with len 100000.
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
                total += count;
                if (downloadListener != null) {
                    downloadListener.onProgress(total, len);
                }
            }
            // The closing (len, len) report marks completion; it is skipped for an empty body and
            // is (-1, -1) when no Content-Length was sent.
            if (downloadListener != null && total > 0) {
                downloadListener.onProgress(len, len);
            }
            os.flush();
            return new HttpResponse(status, null, null);
        } catch (Exception e) {
            // Runtime exceptions such as the failed cast are caught too, so failures reach callers
            // through status -998 rather than the declared IOException.
            return new HttpResponse(-998, null, new HttpException("Exception", e));
        } finally {
            StreamUtils.closeQuietly(is);
            StreamUtils.closeQuietly(os);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }


    /**
     * Sends a {@link HttpRequest}
     *
     * @param httpRequest The Request to execute
     * @return A {@link HttpResponse} representing the response. If an exception occurs the status is -998
     * and the response carries the exception
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public static HttpResponse execute(HttpRequest httpRequest) throws IOException {
        HttpsURLConnection urlConnection = null;
        try {
            // openConnection picks the connection type from the URL scheme, so this check alone
            // limits execute to HTTPS; the exception is caught below and returned as -998.
            URLConnection connection = openConnection(httpRequest);
            if (!(connection instanceof HttpsURLConnection)) {
                throw new IllegalStateException("Only Https connection allowed or set allowHttp in the HttpRequest");
            }
            urlConnection = (HttpsURLConnection) connection;
            urlConnection.setRequestMethod(httpRequest.method);
            StreamUtils.applyHeaders(httpRequest, urlConnection);
            // Headers go on before the body because writing the body opens the connection, after
            // which request properties can no longer be set.
            StreamUtils.writeBody(httpRequest, urlConnection);
            urlConnection.connect();
            int status = Callback.getResponseCode(urlConnection);
            return status >= 200 && status < 300
                    ? new HttpResponse(status, readBody(urlConnection), null)
                    : new HttpResponse(status, null,
                            new HttpException("Http Error", StreamUtils.readStream(urlConnection.getErrorStream()), status));
        } catch (Exception e) {
            return new HttpResponse(-998, null, new HttpException("Exception", e));
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }


    /**
     * Decompresses only when Content-Encoding is exactly "gzip"; a missing header gives null and
     * the plain branch.
     */
    private static String readBody(HttpURLConnection urlConnection) throws IOException {
        boolean gzip = "gzip".equals(urlConnection.getContentEncoding());
        if (gzip) {
            return StreamUtils.readStream(
                    new GZIPInputStream(Callback.getInputStream(urlConnection)));
        } else {
            return StreamUtils.readStream(Callback.getInputStream(urlConnection));
        }
    }

    private static URLConnection openConnection(HttpRequest httpRequest) throws IOException, HttpException {
        // A case-sensitive prefix test: both http and https URLs pass, while a relative path such
        // as "/api" throws before any URL object is built.
        boolean hasHost = httpRequest.url.startsWith("http");
        if (!hasHost) {
            throw new HttpException(
                    "There is no HOST for the provided url: " + httpRequest.url);
        }
        final StringBuilder stringBuilder = new StringBuilder();
        // Modifying the url with path
        stringBuilder.append(httpRequest.url);

        final boolean hasParams =
                httpRequest.params != null && !httpRequest.params.isEmpty();
        // Adding parameters
        if (hasParams) {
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
                } catch (UnsupportedEncodingException e) {
                    Log.e("PrivonorNetwork", "Unable to encode params");
                }
            }
        }
        final String urlStr = stringBuilder.toString();
        URL url = new URL(urlStr);
        URLConnection urlConnection = url.openConnection();
        Callback.openConnection(urlConnection);
        urlConnection.setConnectTimeout(httpRequest.connectTimeout);
        urlConnection.setReadTimeout(httpRequest.readTimeout);
        urlConnection.setDoInput(true);
        urlConnection.setUseCaches(httpRequest.useCaches);
        return urlConnection;
    }
}
