// Stand-in for the home gateway device: its HTTP API (REST /api/v1/..., the same behind digest authentication, /ws JSON calls) on loopback.
package app.gateway.device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A gateway answering one of the three API families from the device state in its public fields.
 * {@link #address()} is the "host:port" to give the client's configuration.
 */
public class GatewayDevice implements Closeable {

    public enum Api { REST, REST_DIGEST, WS }

    /** One connected host */
    public static class Host {
        public String hostname, link, ipAddress, macAddress, band;
        public int active = 1;
        public Integer rssi;

        public Host(String hostname, String link, String ipAddress, String macAddress, String band, Integer rssi) {
            this.hostname = hostname;
            this.link = link;
            this.ipAddress = ipAddress;
            this.macAddress = macAddress;
            this.band = band;
            this.rssi = rssi;
        }
    }

    private static final String REALM = "gateway";

    public final Api api;
    /** Credentials of the digest API and of the /ws login; a null user accepts any /ws login */
    public volatile String user, password;

    public volatile String serialNumber = "GW0001", model = "Gateway", firmware = "1.0.0";
    public volatile int boots = 1;
    public volatile boolean linkUp = true;
    public volatile String wanType = "ftth", wanAddress = "192.0.2.10", dnsServers = "192.0.2.53,192.0.2.54";
    public volatile long cpuTotal = 1000, cpuIdle = 500, memTotal = 1000, memFree = 250;
    public volatile int dnsMin = 1, dnsMax = 20, dnsAvg = 5;
    /** rx then tx: bandwidth, max bandwidth, packets, bytes, errors, discards */
    public volatile long[] rx = {100, 1000, 10, 1500, 1, 2}, tx = {50, 500, 5, 700, 3, 4};
    public volatile int[] xdslStats = {1, 2, 3, 4, 5, 6};
    public volatile String modulation = "VDSL2";
    /** down then up: interleave delay, noise, ginp, power, bitrate, attenuation */
    public volatile int[] xdslDown = {1, 60, 1, 14, 50000, 20}, xdslUp = {1, 70, 0, 7, 8000, 18};
    /** Graph samples: throughput and timestamp pairs */
    public volatile long[][] downstream = {{800, 1}, {900, 2}}, upstream = {{80, 1}, {90, 2}};
    public final List<Host> hosts = new ArrayList<>();

    private final long startTime = System.currentTimeMillis();
    private final Set<String> contexts = ConcurrentHashMap.newKeySet();
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public GatewayDevice(Api api) throws IOException {
        this.api = api;
        hosts.add(new Host("laptop", "Wifi 5", "192.168.1.10", "02:00:00:00:00:10", "5.0", -50));
        hosts.add(new Host("tv", "Ethernet", "192.168.1.11", "02:00:00:00:00:11", null, null));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int code = 200;
            String answer;
            if (api == Api.WS) {
                if (!path.equals("/ws")) {
                    code = 404;
                    answer = "";
                } else if (!exchange.getRequestMethod().equals("POST")) {
                    answer = "{}";
                } else {
                    JSONObject call = new JSONObject(body);
                    answer = wsCall(exchange.getRequestHeaders().getFirst("Authorization"), call.optString("service"), call.optString("method"), call.optJSONObject("parameters"));
                    if (answer == null) {
                        code = 401;
                        answer = errors(13, "Permission denied");
                    }
                }
            } else if (path.equals("/") && api == Api.REST_DIGEST) {
                answer = "<html></html>";
            } else if (api == Api.REST_DIGEST && !digestValid(exchange.getRequestMethod(), exchange.getRequestHeaders().getFirst("Authorization"))) {
                String nonce = UUID.randomUUID().toString();
                nonces.add(nonce);
                exchange.getResponseHeaders().set("WWW-Authenticate", "Digest realm=\"" + REALM + "\", qop=\"auth\", nonce=\"" + nonce + "\", algorithm=MD5");
                code = 401;
                answer = "";
            } else {
                answer = path.startsWith("/api/") ? rest(path.substring(4)) : null;
                if (answer == null) {
                    code = 404;
                    answer = "";
                }
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                exchange.getResponseBody().write(bytes);
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    /** The answer of a REST endpoint, null if there is none */
    private String rest(String endpoint) throws JSONException {
        JSONObject item = new JSONObject();
        switch (endpoint) {
            case "/v1/device":
                item.put("device", new JSONObject().put("modelname", model).put("main", new JSONObject().put("version", firmware))
                        .put("serialnumber", serialNumber).put("uptime", (System.currentTimeMillis() - startTime) / 1000).put("numberofboots", boots));
                break;
            case "/v1/device/cpu":
                item.put("device", new JSONObject().put("cpu", new JSONObject().put("time", new JSONObject().put("total", cpuTotal).put("idle", cpuIdle))));
                break;
            case "/v1/device/mem":
                item.put("device", new JSONObject().put("mem", new JSONObject().put("total", memTotal).put("free", memFree)));
                break;
            case "/v1/dns/stats":
                item.put("dns", new JSONObject().put("min", dnsMin).put("max", dnsMax).put("avg", dnsAvg));
                break;
            case "/v1/hosts":
                JSONArray list = new JSONArray();
                for (Host host : hosts) {
                    JSONObject json = new JSONObject().put("hostname", host.hostname).put("link", host.link).put("ipaddress", host.ipAddress)
                            .put("macaddress", host.macAddress).put("active", host.active);
                    if (host.band != null) {
                        json.put("wireless", new JSONObject().put("band", host.band).put("rssi0", host.rssi));
                    }
                    list.put(json);
                }
                item.put("hosts", new JSONObject().put("list", list));
                break;
            case "/v1/hosts/pauth":
                break;
            case "/v1/wan/ip":
                item.put("wan", new JSONObject().put("ip", new JSONObject().put("address", wanAddress).put("dnsservers", dnsServers))
                        .put("link", new JSONObject().put("type", wanType).put("state", linkUp ? "Up" : "Down")));
                break;
            case "/v1/wan/ip/stats":
                item.put("wan", new JSONObject().put("ip", new JSONObject().put("stats", new JSONObject().put("rx", ipStats(rx)).put("tx", ipStats(tx)))));
                break;
            case "/v1/wan/xdsl":
                item.put("wan", new JSONObject().put("xdsl", new JSONObject().put("modulation", modulation).put("sync_count", boots)
                        .put("down", xdsl(xdslDown)).put("up", xdsl(xdslUp))));
                break;
            case "/v1/wan/xdsl/stats":
                int[] s = xdslStats;
                item.put("wan", new JSONObject().put("xdsl", new JSONObject().put("stats", new JSONObject().put("local_fec", s[0]).put("remote_fec", s[1])
                        .put("local_crc", s[2]).put("remote_crc", s[3]).put("local_hec", s[4]).put("remote_hec", s[5]))));
                break;
            case "/v1/graphs/wan/downstream/hour":
                return graph(downstream).toString();
            case "/v1/graphs/wan/upstream/hour":
                return graph(upstream).toString();
            default:
                return null;
        }
        return new JSONArray().put(item).toString();
    }

    private static JSONObject ipStats(long[] v) throws JSONException {
        return new JSONObject().put("bandwidth", v[0]).put("maxBandwidth", v[1]).put("packets", v[2]).put("bytes", v[3])
                .put("packetserrors", v[4]).put("packetsdiscards", v[5]);
    }

    private static JSONObject xdsl(int[] v) throws JSONException {
        return new JSONObject().put("interleave_delay", v[0]).put("noise", v[1]).put("ginp", v[2]).put("power", v[3])
                .put("bitrates", v[4]).put("attenuation", v[5]);
    }

    private static JSONObject graph(long[][] samples) throws JSONException {
        JSONArray data = new JSONArray();
        for (long[] sample : samples) {
            data.put(new JSONArray().put(sample[0]).put(sample[1]));
        }
        return new JSONObject().put("type", 1).put("rate", 30).put("data", data).put("last", samples.length > 0 ? samples[samples.length - 1][1] : 0);
    }

    /** The answer of a /ws call, null when its session or login is refused */
    private String wsCall(String authorization, String service, String method, JSONObject parameters) throws JSONException {
        if (service.equals("sah.Device.Information") && method.equals("createContext")) {
            if (user != null && (parameters == null || !user.equals(parameters.optString("username", null))
                    || !String.valueOf(password).equals(parameters.optString("password", null)))) {
                return null;
            }
            String context = UUID.randomUUID().toString();
            contexts.add(context);
            return new JSONObject().put("status", 0).put("data", new JSONObject().put("contextID", context).put("groups", "http,admin")).toString();
        }
        if (authorization == null || !authorization.startsWith("X-Sah ") || !contexts.contains(authorization.substring(6))) {
            return null;
        }
        if (service.equals("DeviceInfo") && method.equals("get")) {
            return new JSONObject().put("status", new JSONObject().put("SerialNumber", serialNumber).put("ModelName", model)).toString();
        }
        if (service.equals("NMC") && method.equals("getWANStatus")) {
            return new JSONObject().put("status", true).put("data", new JSONObject().put("LinkState", linkUp ? "up" : "down")
                    .put("LinkType", wanType).put("IPAddress", wanAddress)).toString();
        }
        return errors(196618, "Object or parameter not found");
    }

    private static String errors(int error, String description) throws JSONException {
        return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("error", error).put("description", description))).toString();
    }

    /** Checks a digest answer (RFC 7616, MD5, qop auth) to one of this device's nonces */
    private boolean digestValid(String method, String authorization) {
        if (authorization == null || !authorization.startsWith("Digest ") || user == null) {
            return false;
        }
        Map<String, String> fields = new HashMap<>();
        for (String part : authorization.substring(7).split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
            int i = part.indexOf('=');
            if (i > 0) {
                fields.put(part.substring(0, i).trim(), part.substring(i + 1).trim().replace("\"", ""));
            }
        }
        // This stub checks only that the nonce is one it issued, that the user matches and that
        // the response hash matches. It never compares the uri field with the request path, while
        // RFC 7616 has the server make sure that the uri parameter names the resource of the
        // request line.
        if (!nonces.contains(fields.get("nonce")) || !user.equals(fields.get("username"))) {
            return false;
        }
        String ha1 = md5(user + ":" + REALM + ":" + password);
        String ha2 = md5(method + ":" + fields.get("uri"));
        String expected = md5(ha1 + ":" + fields.get("nonce") + ":" + fields.get("nc") + ":" + fields.get("cnonce") + ":" + fields.get("qop") + ":" + ha2);
        return expected.equals(fields.get("response"));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
