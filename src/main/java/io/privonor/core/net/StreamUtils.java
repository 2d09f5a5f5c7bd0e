/*
 * Package-private helpers HttpDownloader uses around an HttpURLConnection: copying request
 * headers, writing an optionally gzipped body, reading a stream into one string, and closing
 * streams while logging close failures. applyHeaders and writeBody have to run before the response
 * is requested, since request properties cannot be set once the connection is open.
 */
package io.privonor.core.net;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dynatrace.android.callback.Callback;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

class StreamUtils {

    static void writeBody(HttpRequest httpRequest, HttpURLConnection urlConnection)
            throws IOException {
        // A null or empty body skips output entirely, leaving doOutput unset.
        if (!TextUtils.isEmpty(httpRequest.body)) {
            DataOutputStream wr = null;
            try {
                urlConnection.setDoOutput(true);
                // Compression follows the request's own headers, looked up with the lowercase key
                // "content-encoding"; closing wr in finally writes the gzip trailer, which flush
                // alone does not.
                final boolean gzip = "gzip".equals(httpRequest.headers.get("content-encoding"));
                if (gzip) {
                    wr = new DataOutputStream(
                            new GZIPOutputStream(Callback.getOutputStream(urlConnection)));
                } else {
                    wr = new DataOutputStream(Callback.getOutputStream(urlConnection));
                }
                // writeBytes keeps only the low eight bits of each char, so the body goes out as
                // one byte per character.
                wr.writeBytes(httpRequest.body);
                wr.flush();
            } finally {
                StreamUtils.closeQuietly(wr);
            }
        }
    }

    static void applyHeaders(@NonNull HttpRequest httpRequest, HttpURLConnection urlConnection) {
        for (Map.Entry<String, String> entry : httpRequest.headers.entrySet()) {
            urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
        }
    }


    static String readStream(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return "";
        }
        BufferedReader bufferedReader = null;
        try {
            final StringBuilder total = new StringBuilder();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // readLine strips line endings and they are not re-added, so "a\nb" comes back as
            // "ab"; the reader decodes with the platform default charset.
            while ((line = bufferedReader.readLine()) != null) {
                total.append(line);
            }
            return total.toString();
        } finally {
            StreamUtils.closeQuietly(bufferedReader);
            // The stream is also closed directly, so it is released even if the reader was never
            // created.
            StreamUtils.closeQuietly(inputStream);
        }
    }

    static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Only IOException is caught and logged; runtime exceptions from close still
            // propagate.
            closeable.close();
        } catch (IOException e) {
            Log.e("PrivonorNetwork", "Unable to close the stream", e);
        }
    }
}
