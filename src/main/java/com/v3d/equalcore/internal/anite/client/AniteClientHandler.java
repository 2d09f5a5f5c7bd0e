/*
 * Serves one client connection of the local server. It reads the HTTP request line, turns its
 * query string into a parameter map, and has AniteOperationFactory build the matching operation,
 * passing itself to that operation as the Responder. send() writes a single HTTP response, closes
 * the socket and tells the ConnectionListener2 that the connection is over. After a successful
 * shooter operation it also asks the spooler to send KPIs. Each handler serves one request only,
 * since the socket is closed after the first response.
 */
package com.v3d.equalcore.internal.anite.client;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.anite.client.i.NoOpRequestHandler;
import com.v3d.equalcore.internal.anite.client.i.RequestHandler;
import com.v3d.equalcore.internal.anite.client.i.Responder;
import com.v3d.equalcore.internal.anite.client.operation.shooter.AniteOperationShooter;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.criteria.GpsRoamingCriteria;
import com.v3d.equalcore.internal.utils.HttpStatusText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.util.HashMap;

/**
 * In charge of an EqualCore client connection: reads the request, runs the matching operation
 * and sends the response to the client through his socket.
 */
class AniteClientHandler implements Responder {

    @NonNull
    private final Context context;

    @NonNull
    private final ManagerRegistry settings;

    @NonNull
    private final KpiProviderService dataProvider;

    @NonNull
    private final KpiAnonymousFilter anonymousFilter;

    @NonNull
    private final Looper looper;

    @NonNull
    private final Socket socket;

    @NonNull
    private final GpsRoamingCriteria params;

    @NonNull
    private final AniteOperationFactory operationFactory;


    @NonNull
    private final ConnectionListener2 listener;

    @NonNull
    private final SpoolCallback spoolCallback;

    /**
     * The operation built for the current request; it stays null until handle() reaches the
     * factory.
     */
    @Nullable
    private RequestHandler operation;

    AniteClientHandler(@NonNull Context context, @NonNull ManagerRegistry settings,
                       @NonNull KpiProviderService dataProvider, @NonNull KpiAnonymousFilter anonymousFilter,
                       @NonNull Looper looper, @NonNull Socket socket, @NonNull GpsRoamingCriteria params,
                       @NonNull ConnectionListener2 listener) {

        // The spool callback is built from the registry's spooler manager; the other constructor
        // lets a caller supply its own.
        this(context, settings, dataProvider, anonymousFilter, looper, socket, params, listener, new SpoolCallback(settings.getSpoolerManager()));
    }

    @SuppressWarnings("WeakerAccess")
    @VisibleForTesting
    AniteClientHandler(@NonNull Context context, @NonNull ManagerRegistry settings,
                       @NonNull KpiProviderService dataProvider, @NonNull KpiAnonymousFilter anonymousFilter,
                       @NonNull Looper looper, @NonNull Socket socket, @NonNull GpsRoamingCriteria params,
                       @NonNull ConnectionListener2 listener, @NonNull SpoolCallback spoolCallback) {

        this.context = context;
        this.settings = settings;
        this.dataProvider = dataProvider;
        this.anonymousFilter = anonymousFilter;
        this.looper = looper;

        this.socket = socket;
        this.params = params;
        this.operationFactory = new AniteOperationFactory();
        this.listener = listener;
        this.spoolCallback = spoolCallback;
    }

    /**
     * Reads from the socket given here, while responses go to the socket passed at construction;
     * AniteServer passes the same socket to both.
     */
    void handle(@NonNull Socket client) {
        String requestLine = null;
        try {
            requestLine = readRequestLine(client.getInputStream());
        } catch (IOException e) {
            // noop
        }
        // If no GET line arrives before the stream ends, or reading fails, the method returns
        // without sending a response or calling the listener.
        if (requestLine == null) {
            EQLog.i("V3D-EQ-MANAGER", "Missing method GET from request");
            return;
        }
        HashMap<String, String> inputParams = parseQuery(requestLine);
        // Any exception from building or running the operation becomes a 500 response. Its body is
        // the exception's message, or its toString() when the message is null.
        try {
            operation = operationFactory.createOperation(context, settings, dataProvider, anonymousFilter, looper, params, inputParams);
            operation.handle(this);
        } catch (Exception e) {
            send(new NoOpRequestHandler(), 500, e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
        }
    }

    @Nullable
    private String readRequestLine(@NonNull InputStream inputStream) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
        // Lines before the request line are skipped and the first line starting with "GET /" is
        // returned. A request using any other method never matches, so the result is null at end
        // of stream.
        for (String request = in.readLine(); request != null; request = in.readLine())
            if (request.startsWith("GET /")) {
                return request;
            }
        return null;
    }

    /**
     * Example: for "GET /?type=shooter&host=h HTTP/1.1", parts[1] is "/?type=shooter&host=h" and
     * the map becomes type=shooter, host=h. A path without "/?" gives an empty map. Values are not
     * URL-decoded, and for "a=b=c" only "b" is kept.
     */
    @NonNull
    private HashMap<String, String> parseQuery(@NonNull String requestLine) {
        HashMap<String, String> result = new HashMap<>();
        if (requestLine.isEmpty()) {
            return result;
        }
        String[] parts = requestLine.split(" ");
        if (parts.length >= 2 && parts[1].startsWith("/?")) {
            String query = parts[1].substring(2);
            String[] queryParams = query.split("&");

            for (String param : queryParams) {
                String[] value = param.split("=");
                // Parameters without a value are ignored
                if (value.length >= 2) {
                    result.put(value[0], value[1]);
                }
            }
        }

        return result;
    }

    @Override
    public void send(@NonNull RequestHandler requestHandler, int code, @NonNull String content) {
        // The finally block runs whether or not the write succeeds, so the socket is always closed
        // and the listener always told, even after the client has gone.
        EQLog.i("V3D-EQ-MANAGER", "Response to client, " + socket.getInetAddress() + ":" + socket.getPort());
        try {
            OutputStream outputStream = socket.getOutputStream();
            String response = buildResponse(code, content);
            outputStream.write(response.getBytes());
            EQLog.i("V3D-EQ-MANAGER", "Response sent: " + response);
        } catch (IOException e) {
            EQLog.w("V3D-EQ-MANAGER", "Failed to answer to client, lost connection" + e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // noop
            }
            // The listener is the AniteServer, which drops this handler from its connection list.
            listener.onConnectionClosed(this);
            // Force spool after the operation is done
            if (code == HttpURLConnection.HTTP_OK && requestHandler instanceof AniteOperationShooter) {
                spoolCallback.spool();
            }
        }
    }

    /**
     * Builds a complete HTTP/1.1 response with no-cache headers and "Connection: close", matching
     * the socket being closed after sending. Content-Length is the body's character count.
     * Example: code 200 with body "ok" gives the status line "HTTP/1.1 200 " plus the text from
     * HttpStatusText, and "Content-Length: 2".
     */
    private String buildResponse(int code, @NonNull String content) {
        return "HTTP/1.1 " + code + " " + HttpStatusText.httpStatusMessage(code) + "\r\n" +
                "Content-Type: text/html\r\n" +
                "Connection: close\r\n" +
                "Access-Control-Allow-Origin: *\r\n" +
                "Pragma: no-cache\r\n" +
                "Cache-Control: no-cache, no-store, must-revalidate\r\n" +
                "Expires: 0\r\n" +
                "Content-Length: " + content.length() + "\r\n" +
                "\r\n" +
                content;
    }

}
