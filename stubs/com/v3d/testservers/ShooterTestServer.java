// Stand-in for the throughput ("shooter") and scoring ("mscore") test server of the SDK's shooter and scoring steps: real downloads and uploads on loopback, and results computed from them.
package com.v3d.testservers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * /check answers 200 (server probe). /operation (test=shooterDL/UL, flashtest..., score; sid;
 * volume in bytes; timeout in milliseconds, default 10000) sends (GET) or receives (POST) the volume on
 * each socket, cut at the timeout, and counts the bytes of the session per second.
 * /update_result?sid= answers the session's result line "IFS,KEY=VALUE,...": VOLUME_KB,
 * DURATION_MS, THROUGHPUT_KBPS, PERCENTILE90_THROUGHPUT_KBPS, RCA_CAUSE_1 and, for a score test,
 * SCORE (1 to 4.4, growing with the throughput up to 10 Mbit/s); 530 for an unknown session.
 */
public final class ShooterTestServer extends TestServer {

    /** Bytes of one session, by second since its first byte. */
    static final class Session {
        final String test;
        final long start = System.currentTimeMillis();
        final AtomicLong total = new AtomicLong();
        final Map<Long, AtomicLong> perSecond = new ConcurrentHashMap<>();
        volatile long last = start;

        Session(String test) {
            this.test = test;
        }

        void add(long count) {
            long now = System.currentTimeMillis();
            total.addAndGet(count);
            perSecond.computeIfAbsent((now - start) / 1000, k -> new AtomicLong()).addAndGet(count);
            last = now;
        }

        String result() {
            long duration = Math.max(1, last - start);
            double kbps = total.get() * 8d / duration;
            // each second's rate over the part of it that the transfer took (the last one may be short)
            List<Double> seconds = new ArrayList<>();
            for (Map.Entry<Long, AtomicLong> bytes : perSecond.entrySet()) {
                seconds.add(bytes.getValue().get() * 8d / Math.max(1, Math.min(1000, duration - bytes.getKey() * 1000)));
            }
            Collections.sort(seconds);
            double p90 = seconds.isEmpty() ? 0 : seconds.get(Math.min(seconds.size() - 1, (int) Math.ceil(seconds.size() * 0.9) - 1));
            StringBuilder line = new StringBuilder("IFS")
                    .append(",VOLUME_KB=").append(total.get() / 1000)
                    .append(",DURATION_MS=").append(duration)
                    .append(String.format(Locale.ROOT, ",THROUGHPUT_KBPS=%.1f", kbps))
                    .append(String.format(Locale.ROOT, ",PERCENTILE90_THROUGHPUT_KBPS=%.1f", p90))
                    .append(",RCA_CAUSE_1=0");
            if (test.startsWith("score")) {
                line.append(String.format(Locale.ROOT, ",SCORE=%.2f", 1 + 3.4 * Math.min(1, kbps / 10000)));
            }
            return line.toString();
        }
    }

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    public ShooterTestServer(int port) throws IOException {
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
        Map<String, String> headers = new LinkedHashMap<>();
        String sid = request.query.get("sid");
        switch (request.path) {
            case "/check":
                writeText(out, 200, "OK", headers, "OK");
                break;
            case "/operation": {
                if (sid == null) {
                    writeText(out, 400, "Bad Request", headers, "sid is missing");
                    return;
                }
                Session session = sessions.computeIfAbsent(sid, k -> new Session(request.query.getOrDefault("test", "")));
                long deadline = System.currentTimeMillis() + Long.parseLong(request.query.getOrDefault("timeout", "10000"));
                headers.put("mScoreURL", "http://" + getHost() + ":" + getPort() + "/update_result?sid=" + sid);
                if ("POST".equals(request.method)) {
                    socket.setSoTimeout((int) Math.max(1, deadline - System.currentTimeMillis()));
                    try {
                        receive(in, request.contentLength(), session::add);
                    } catch (IOException e) {
                        // cut at the timeout
                    }
                    writeHead(out, 200, "OK", headers, 0);
                    finish(socket);
                } else {
                    long volume = Long.parseLong(request.query.getOrDefault("volume", String.valueOf(Integer.MAX_VALUE)));
                    writeHead(out, 200, "OK", headers, volume);
                    sendRandom(out, volume, deadline, session::add);
                }
                break;
            }
            case "/update_result": {
                if (request.contentLength() > 0) {
                    receive(in, request.contentLength(), ByteCounter.NONE);
                }
                Session session = sid == null ? null : sessions.get(sid);
                if (session == null) {
                    writeText(out, 530, "No results", headers, "");
                } else {
                    headers.put("mScoreURL", "http://" + getHost() + ":" + getPort() + "/update_result?sid=" + sid);
                    writeText(out, 200, "OK", headers, session.result());
                }
                break;
            }
            default:
                writeText(out, 404, "Not Found", headers, "");
        }
    }
}
