// Stand-in for the HTTP throughput test server of the SDK's HTTP (and web) steps: serves downloads of the size asked for and receives uploads, on loopback.
package com.v3d.testservers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET ...?size=N sends N random bytes (a small HTML page without size); POST receives the body
 * announced by Content-Length and answers with the bytes received (EQualOneVolume) and the time
 * they took in ms (EQualOneDelay). A transfer is cut after ?timeout= seconds (default 60).
 */
public final class HttpTestServer extends TestServer {

    public HttpTestServer(int port) throws IOException {
        super(port);
    }

    @Override
    protected void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        HttpRequest request = readRequest(in);
        if (request == null) {
            return;
        }
        long deadline = System.currentTimeMillis() + 1000L * Long.parseLong(request.query.getOrDefault("timeout", "60"));
        Map<String, String> headers = new LinkedHashMap<>();
        if ("GET".equals(request.method)) {
            String size = request.query.get("size");
            if (size == null) {
                headers.put("Content-Type", "text/html");
                writeText(out, 200, "OK", headers, "<html><head><title>" + request.path + "</title></head><body>" + request.path + "</body></html>");
                return;
            }
            long length = Long.parseLong(size);
            headers.put("Content-Type", "application/octet-stream");
            writeHead(out, 200, "OK", headers, length);
            sendRandom(out, length, deadline, ByteCounter.NONE);
        } else if ("POST".equals(request.method)) {
            long start = System.currentTimeMillis();
            long received = receive(in, request.contentLength(), ByteCounter.NONE);
            headers.put("EQualOneVolume", String.valueOf(received));
            headers.put("EQualOneDelay", String.valueOf(System.currentTimeMillis() - start));
            writeHead(out, 200, "OK", headers, 0);
            finish(socket);
        } else {
            writeText(out, 405, "Method Not Allowed", headers, "");
        }
    }
}
