/*
 * Package-private connection helpers for ProtectedHttpClient: they copy a ProtectedHttpRequest's
 * headers onto the connection, write its body with optional gzip compression, read a response
 * stream into one string, and close streams silently. Headers and body must be applied before the
 * response is read, since taking the output stream already opens the connection.
 */
package io.privonor.protection.core;

import android.text.TextUtils;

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

class ConnectionUtils {

    static void writeBody(ProtectedHttpRequest httpRequest, HttpURLConnection urlConnection)
            throws IOException {
        // With a null or empty body nothing is written and doOutput keeps its default.
        if (!TextUtils.isEmpty(httpRequest.body)) {
            DataOutputStream wr = null;
            try {
                urlConnection.setDoOutput(true);
                // A plain map lookup, so gzip is used only when the header was stored under
                // exactly "content-encoding"; the gzip stream is completed when wr is closed in
                // finally.
                final boolean gzip = "gzip".equals(httpRequest.headers.get("content-encoding"));
                if (gzip) {
                    wr = new DataOutputStream(
                            new GZIPOutputStream(Callback.getOutputStream(urlConnection)));
                } else {
                    wr = new DataOutputStream(Callback.getOutputStream(urlConnection));
                }
                // Each char contributes only its low byte to what is sent.
                wr.writeBytes(httpRequest.body);
                wr.flush();
            } finally {
                ConnectionUtils.closeQuietly(wr);
            }
        }
    }

    static void applyHeaders(@NonNull ProtectedHttpRequest httpRequest, HttpURLConnection urlConnection) {
        for (Map.Entry<String, String> entry : httpRequest.headers.entrySet()) {
            // Must run before connect; setRequestProperty throws IllegalStateException once the
            // connection is open.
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
            // Line terminators are dropped, so multi-line text is joined, e.g. "{\n}" reads as
            // "{}".
            while ((line = bufferedReader.readLine()) != null) {
                total.append(line);
            }
            return total.toString();
        } finally {
            ConnectionUtils.closeQuietly(bufferedReader);
            ConnectionUtils.closeQuietly(inputStream);
        }
    }

    static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // An IOException from close is swallowed without logging and a null argument returns
        // early; other exceptions propagate.
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
