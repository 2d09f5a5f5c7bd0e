/*
 * Keeps one control connection: connect and login come first. Every later command goes out through
 * send, which writes a CRLF-terminated line and blocks in readReply. Each reply's code is returned
 * and its last line is kept in lastReply, which the getters and the PASV parser read. A data
 * transfer needs enterPassiveMode right before openDataConnection, because the announced address
 * is used once. The final transfer reply is then read by isTransferComplete. Failures surface as
 * IOException, mostly from expect when a code differs from the one required.
 */
package com.v3d.equalcore.internal.scenario.step.ftp.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Minimal FTP client (RFC 959) over a control socket, with passive data connections.
 */
public class FtpClient {

    private Socket control;
    private BufferedReader reader;
    private OutputStream writer;
    private String lastReply = "";
    private int lastCode;
    private String dataHost;
    private int dataPort;
    /**
     * Connect timeout in ms, reused for data connections and as their read timeout.
     */
    private int timeout;
    private boolean compressedMode;

    public void connect(String host, int port, int timeoutMs) throws IOException {
        timeout = timeoutMs;
        control = new Socket();
        control.connect(new InetSocketAddress(host, port), timeoutMs);
        // Read timeout on the control socket: a reply that never comes ends with
        // SocketTimeoutException.
        control.setSoTimeout(timeoutMs);
        // ISO-8859-1 maps each byte to one char, so any server text decodes without error.
        reader = new BufferedReader(new InputStreamReader(control.getInputStream(), StandardCharsets.ISO_8859_1));
        writer = control.getOutputStream();
        // The server must greet with 220 before any command is sent.
        expect(readReply(), 220);
    }

    public void login(String login, String password) throws IOException {
        // A null or empty login becomes "anonymous".
        int code = send(FtpCommand.USER, login == null || login.isEmpty() ? "anonymous" : login);
        // 331 asks for a password; any other reply skips PASS and must then already be 230.
        if (code == 331) {
            code = send(FtpCommand.PASS, password == null ? "" : password);
        }
        expect(code, 230);
    }

    public void changeDirectory(String path) throws IOException {
        if (path != null && !path.isEmpty()) {
            // A null or empty path sends nothing.
            expect(send(FtpCommand.CWD, path), 250);
        }
    }

    /**
     * Sends SIZE; the size is in {@link #getLastReply()} ("213 size" and its line end).
     */
    public void requestSize(String file) throws IOException {
        expect(send(FtpCommand.SIZE, file), 213);
    }

    public String getSystemType() throws IOException {
        expect(send(FtpCommand.SYST, null), 215);
        // Drops the three-digit code and the separator: "215 X" gives "X".
        return lastReply.substring(4).trim();
    }

    /**
     * @param mode 2 for binary (TYPE I), any other value for ASCII (TYPE A)
     */
    public void setTransferMode(int mode) throws IOException {
        expect(send(FtpCommand.TYPE, mode == 2 ? "I" : "A"), 200);
    }

    public boolean isCompressedMode() {
        return compressedMode;
    }

    /**
     * Sends PASV and keeps the address of the data port it announces.
     */
    public void enterPassiveMode() throws IOException {
        expect(send(FtpCommand.PASV, null), 227);
        // Finds the first bracketed group in the 227 reply, which holds the address.
        int open = lastReply.indexOf('(');
        int close = lastReply.indexOf(')', open);
        if (open < 0 || close < 0) {
            throw new IOException("Malformed PASV reply: " + lastReply.trim());
        }
        String[] parts = lastReply.substring(open + 1, close).split(",");
        if (parts.length != 6) {
            throw new IOException("Malformed PASV reply: " + lastReply.trim());
        }
        // For "(h1,h2,h3,h4,19,137)" the first four fields join with dots into the host, and the
        // port is 19 * 256 + 137 = 5001. A non-numeric port field throws NumberFormatException
        // rather than IOException.
        dataHost = parts[0].trim() + "." + parts[1].trim() + "." + parts[2].trim() + "." + parts[3].trim();
        dataPort = Integer.parseInt(parts[4].trim()) * 256 + Integer.parseInt(parts[5].trim());
    }

    /**
     * Connects to the passive data port and sends the transfer command; null if the server
     * refuses it.
     */
    public Socket openDataConnection(FtpCommand command, String argument) throws IOException {
        if (dataHost == null) {
            throw new IOException("Passive mode not entered");
        }
        Socket data = new Socket();
        // Connects to the data port before sending the command, using the control timeout for both
        // the connect and the reads.
        data.connect(new InetSocketAddress(dataHost, dataPort), timeout);
        data.setSoTimeout(timeout);
        // Clears the PASV address, so each data connection needs a new enterPassiveMode call.
        dataHost = null;
        int code = send(command, argument);
        // 150 and 125 are preliminary replies announcing the transfer; the final reply is left
        // unread for isTransferComplete.
        if (code != 150 && code != 125) {
            closeDataSocket(data);
            return null;
        }
        return data;
    }

    public void closeDataSocket(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /**
     * Reads the reply that ends a transfer: true for 226 or 250.
     */
    public boolean isTransferComplete() throws IOException {
        // On the control connection this blocks until the server replies or the read timeout hits;
        // for an upload it must come after the data socket is closed.
        int code = readReply();
        return code == 226 || code == 250;
    }

    public String getLastReply() {
        return lastReply;
    }

    public void disconnect() {
        // Sends QUIT without waiting for its reply, then closes. A second call does nothing
        // because the socket is already closed, and a call before connect does nothing because
        // control is null.
        if (control != null && !control.isClosed()) {
            try {
                writer.write("QUIT\r\n".getBytes(StandardCharsets.ISO_8859_1));
                writer.flush();
            } catch (IOException ignored) {
                // closing anyway
            }
            try {
                control.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private int send(FtpCommand command, String argument) throws IOException {
        // A null argument sends the bare command, for example "PASV\r\n"; the keyword on the wire
        // is the enum constant's name.
        String line = argument == null ? command.name() : command.name() + " " + argument;
        writer.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        writer.flush();
        return readReply();
    }

    /**
     * Reads one reply, multi-line ones ("123-" up to "123 ") included; keeps its last line with
     * its CRLF.
     */
    private int readReply() throws IOException {
        String line = reader.readLine();
        // A closed stream, or a line shorter than three characters, counts as the server closing
        // the connection.
        if (line == null || line.length() < 3) {
            throw new IOException("Connection closed by server");
        }
        String code = line.substring(0, 3);
        // "230-Welcome" opens a multi-line reply, so lines are read until one starts with "230 "
        // or equals "230"; only that final line is kept.
        if (line.length() > 3 && line.charAt(3) == '-') {
            do {
                line = reader.readLine();
                if (line == null) {
                    throw new IOException("Connection closed by server");
                }
            } while (!(line.startsWith(code) && (line.length() == 3 || line.charAt(3) == ' ')));
        }
        lastReply = line + "\r\n";
        try {
            // A non-numeric code such as "abc" becomes an IOException.
            lastCode = Integer.parseInt(code);
        } catch (NumberFormatException e) {
            throw new IOException("Malformed reply: " + line);
        }
        return lastCode;
    }

    private void expect(int code, int expected) throws IOException {
        // The error text quotes the reply just read, trimmed.
        if (code != expected) {
            throw new IOException("Unexpected reply: " + lastReply.trim());
        }
    }
}
