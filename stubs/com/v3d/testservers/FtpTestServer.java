// Stand-in for the FTP server of the SDK's FTP steps: a loopback FTP server (RFC 959, passive mode) holding uploaded files in memory.
package com.v3d.testservers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Any login is accepted. A stored file is one received by STOR; any other name that starts with
 * a size ("1000000.bin", "500k.bin", "2m.bin": bytes, kilobytes, megabytes) is a file of that
 * many random bytes. Directories are only names: CWD always succeeds.
 */
public final class FtpTestServer extends TestServer {

    private static final Pattern SIZED_NAME = Pattern.compile("^(\\d+)([kKmM]?)");
    private final Map<String, Long> stored = new ConcurrentHashMap<>();

    public FtpTestServer(int port) throws IOException {
        super(port);
    }

    /** Size of a file by path, or -1 if there is none. */
    long sizeOf(String path) {
        Long size = stored.get(path);
        if (size != null) {
            return size;
        }
        Matcher matcher = SIZED_NAME.matcher(path.substring(path.lastIndexOf('/') + 1));
        if (!matcher.find()) {
            return -1;
        }
        long value = Long.parseLong(matcher.group(1));
        switch (matcher.group(2).toLowerCase()) {
            case "k":
                return value * 1000;
            case "m":
                return value * 1000 * 1000;
            default:
                return value;
        }
    }

    @Override
    protected void handle(Socket socket) throws IOException {
        socket.setSoTimeout(60000);
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        String cwd = "/";
        ServerSocket passive = null;
        reply(out, "220 Test FTP server ready");
        try {
            String line;
            while ((line = readLine(in)) != null) {
                int space = line.indexOf(' ');
                String command = (space < 0 ? line : line.substring(0, space)).toUpperCase();
                String argument = space < 0 ? "" : line.substring(space + 1).trim();
                switch (command) {
                    case "USER":
                        reply(out, "331 Password required");
                        break;
                    case "PASS":
                        reply(out, "230 Logged in");
                        break;
                    case "SYST":
                        reply(out, "215 UNIX Type: L8");
                        break;
                    case "TYPE":
                    case "NOOP":
                        reply(out, "200 OK");
                        break;
                    case "PWD":
                        reply(out, "257 \"" + cwd + "\"");
                        break;
                    case "CWD":
                        cwd = resolve(cwd, argument) + "/";
                        reply(out, "250 Directory changed to " + cwd);
                        break;
                    case "SIZE": {
                        long size = sizeOf(resolve(cwd, argument));
                        reply(out, size < 0 ? "550 No such file" : "213 " + size);
                        break;
                    }
                    case "PASV": {
                        if (passive != null) {
                            passive.close();
                        }
                        passive = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                        passive.setSoTimeout(10000);
                        int port = passive.getLocalPort();
                        reply(out, "227 Entering Passive Mode (127,0,0,1," + (port / 256) + "," + (port % 256) + ")");
                        break;
                    }
                    case "RETR":
                    case "STOR": {
                        String path = resolve(cwd, argument);
                        long size = sizeOf(path);
                        if (passive == null) {
                            reply(out, "425 Use PASV first");
                        } else if ("RETR".equals(command) && size < 0) {
                            reply(out, "550 No such file");
                        } else {
                            reply(out, "150 Opening BINARY mode data connection");
                            try (Socket data = passive.accept()) {
                                if ("RETR".equals(command)) {
                                    sendRandom(data.getOutputStream(), size, Long.MAX_VALUE, ByteCounter.NONE);
                                } else {
                                    stored.put(path, receive(data.getInputStream(), -1, ByteCounter.NONE));
                                }
                                reply(out, "226 Transfer complete");
                            } catch (IOException e) {
                                reply(out, "426 Connection closed; transfer aborted");
                            } finally {
                                passive.close();
                                passive = null;
                            }
                        }
                        break;
                    }
                    case "QUIT":
                        reply(out, "221 Bye");
                        return;
                    default:
                        reply(out, "502 Command not implemented");
                }
            }
        } finally {
            if (passive != null) {
                passive.close();
            }
        }
    }

    private static String resolve(String cwd, String name) {
        String path = name.startsWith("/") ? name : cwd + name;
        return path.replaceAll("/+", "/").replaceAll("(.)/$", "$1");
    }

    private static void reply(OutputStream out, String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }
}
