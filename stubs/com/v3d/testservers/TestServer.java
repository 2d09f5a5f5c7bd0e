// Stand-in base of the measurement test servers (HTTP, FTP, shooter/mscore, ping) that the SDK's on-click tests measure against: a loopback TCP server.
package com.v3d.testservers;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Accepts connections on 127.0.0.1 (port 0: any free port) and hands each to {@link #handle} on
 * its own thread. Holds the small HTTP/1.1 reading and writing helpers the servers share.
 */
public abstract class TestServer implements Closeable {

    protected final ServerSocket server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "test-server-connection");
        t.setDaemon(true);
        return t;
    });

    protected TestServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, getClass().getSimpleName());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public String getHost() {
        return server.getInetAddress().getHostAddress();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                pool.execute(() -> {
                    try (Socket s = socket) {
                        handle(s);
                    } catch (IOException ignored) {
                        // the client went away
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    protected abstract void handle(Socket socket) throws IOException;

    @Override
    public void close() throws IOException {
        server.close();
        pool.shutdownNow();
    }

    /** One line up to LF, without its CR/LF; null at end of stream. */
    protected static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    /** Request line, query and headers (lower-case names) of an HTTP/1.1 request. */
    protected static final class HttpRequest {
        String method;
        String path;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();

        long contentLength() {
            String value = headers.get("content-length");
            return value == null ? -1 : Long.parseLong(value.trim());
        }
    }

    protected static HttpRequest readRequest(InputStream in) throws IOException {
        String requestLine = readLine(in);
        if (requestLine == null || requestLine.split(" ").length < 2) {
            return null;
        }
        HttpRequest request = new HttpRequest();
        String[] parts = requestLine.split(" ");
        request.method = parts[0];
        String target = parts[1];
        int q = target.indexOf('?');
        request.path = q < 0 ? target : target.substring(0, q);
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                request.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return request;
    }

    protected static void writeHead(OutputStream out, int code, String reason, Map<String, String> headers, long contentLength) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(code).append(' ').append(reason).append("\r\n");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        head.append("Content-Length: ").append(contentLength).append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    protected static void writeText(OutputStream out, int code, String reason, Map<String, String> headers, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        writeHead(out, code, reason, headers, bytes.length);
        out.write(bytes);
        out.flush();
    }

    /** Sends up to length random bytes, stopping at the deadline; returns the bytes sent. */
    protected static long sendRandom(OutputStream out, long length, long deadline, ByteCounter counter) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        Random random = new Random();
        long sent = 0;
        while (sent < length && System.currentTimeMillis() < deadline) {
            random.nextBytes(buffer);
            int count = (int) Math.min(buffer.length, length - sent);
            out.write(buffer, 0, count);
            sent += count;
            counter.add(count);
        }
        out.flush();
        return sent;
    }

    /** Reads up to length bytes (all until end of stream if length &lt; 0); returns the bytes read. */
    protected static long receive(InputStream in, long length, ByteCounter counter) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        long received = 0;
        while (length < 0 || received < length) {
            int max = length < 0 ? buffer.length : (int) Math.min(buffer.length, length - received);
            int count = in.read(buffer, 0, max);
            if (count < 0) {
                break;
            }
            received += count;
            counter.add(count);
        }
        return received;
    }

    /** Ends a response: no more output, then reads what the client still sends until it closes. */
    protected static void finish(Socket socket) throws IOException {
        socket.shutdownOutput();
        socket.setSoTimeout(2000);
        receive(socket.getInputStream(), -1, ByteCounter.NONE);
    }

    /** Receives the byte counts of a transfer as they happen. */
    protected interface ByteCounter {
        ByteCounter NONE = count -> { };

        void add(long count);
    }
}
