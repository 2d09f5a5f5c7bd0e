/*
 * Probes one server over a single HTTP request and reports the outcome to a ProbeCallback.
 * performProbe (run on its own thread through run) opens a plain or TLS socket to the already
 * resolved address, times a hand-built GET, reads the response headers one byte at a time and maps
 * the status line to a callback. A 200 goes to onSetupDone with the elapsed milliseconds, a 503 to
 * onError with code 2, any other status or read failure to code 1, and a connect failure to code
 * 3. cancel, called from another thread, silences the callback and closes the socket shared with
 * performProbe.
 */
package com.v3d.equalcore.internal.scenario.bestserver.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.scenario.bestserver.task.callback.ProbeCallback;
import com.v3d.equalcore.internal.scenario.step.shooter.bestserver.sockets.exceptions.ServerSocketException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

public class HttpProbeTask implements Runnable {

  /**
   * Swapped in by cancel, so outcomes produced after cancellation are dropped.
   */
  private static final ProbeCallback NO_OP_LISTENER = new ProbeCallback() {
    @Override
    public void onSetupDone(@NonNull URL hostName, long setupTime) {
    }

    @Override
    public void onError(@NonNull URL url, ServerSocketException e) {
    }
  };

  @NonNull
  private ProbeCallback listener = NO_OP_LISTENER;

  @NonNull
  private final URL url;
  @NonNull
  private final InetAddress address;

  /**
   * Assigned by performProbe only after openSocket returns; read by cancel on another thread and
   * closed in performProbe's finally block.
   */
  @Nullable
  private Socket socket;

  HttpProbeTask(@NonNull final InetAddress address, @NonNull final URL url, @NonNull final ProbeCallback listener) {
    this.listener = listener;
    this.url = url;
    this.address = address;
  }

  /**
   * Any status other than 200 or 503 is code 1, including -1 when no "HTTP" status line was
   * parsed.
   */
  void handleStatus(int status, long time) {
    if (status == 200) {
      listener.onSetupDone(url, time);
    } else if (status == 503) {
      listener.onError(url, new ServerSocketException(2, "Server is busy", null, status));
    } else {
      listener.onError(url, new ServerSocketException(1, "Http setup failed", null, status));
    }
  }

  public void performProbe() {
    try {

      // Socket connection
      socket = openSocket(url);

      // perform http request
      OutputStream out = socket.getOutputStream();
      // Taken after the connect, so connection time is excluded from the reported elapsed time.
      long startTime = System.currentTimeMillis();
      int status = sendRequest(socket, url, out);

      // handle status
      handleStatus(status, System.currentTimeMillis() - startTime);

    } catch (ServerSocketException e) { // In case of ServerSocketException
      listener.onError(url, e);

    } catch (IOException e) { // In case of IoException
      // Only getOutputStream can raise a plain IOException here, because openSocket and
      // sendRequest wrap their own failures.
      listener.onError(url, new ServerSocketException(1, e.getMessage(), null));

    } finally {
      // The socket is closed on every path, success or failure, so each probe uses exactly one
      // connection.
      Socket currentSocket = socket;
      if (currentSocket != null) {
        try {
          currentSocket.close();
        } catch (IOException e) {
          EQLog.w("ACME-BEST-SERVER", "Exception throw when close the socket " + e.toString());
        }
      }
    }
  }

  @Override
  public void run() {
    performProbe();
  }

  /**
   * Connects to the given InetAddress rather than resolving the URL host, so the host name only
   * travels in the Host header. A port of -1 means the URL has none, so it becomes 443 for https
   * and 80 otherwise.
   */
  private Socket openSocket(@NonNull URL url) throws ServerSocketException {
    EQLog.v("ACME-BEST-SERVER", "performConnection() : " + url);

    Socket probeSocket;

    String protocol = url.getProtocol();
    int port = url.getPort();

    try {

      // Create socket
      if (protocol.equalsIgnoreCase("https")) {
        SocketFactory sslFactory = SSLSocketFactory.getDefault();
        probeSocket = sslFactory.createSocket();
        if (port == -1) {
          port = 443;
        }

      } else {
        probeSocket = new Socket();
        if (port == -1) {
          port = 80;
        }
      }

      EQLog.v("ACME-BEST-SERVER", "Start Socket with: " + protocol + "://" + address.getHostAddress() + ":" + port);

      // Connect to address and set timeout
      probeSocket.connect(new InetSocketAddress(address, port), 10000);
      // With this 10 s read timeout a stalled read throws SocketTimeoutException, which
      // sendRequest reports as code 1.
      probeSocket.setSoTimeout(10000);
    } catch (IOException e) {
      // Every creation or connect failure becomes code 3, which BestServerTask reports only when
      // no probe returned code 1 or 2.
      throw new ServerSocketException(3, e.getMessage(), null);
    }

    return probeSocket;
  }

  private Integer sendRequest(Socket probeSocket, URL url, OutputStream out) throws ServerSocketException {
    // build HTTP GET request
    String request;
    if (url.getQuery() != null) {
      request = "GET " + (url.getPath().isEmpty() ? "/" : url.getPath()) + "?" + url.getQuery() + " HTTP/1.1\r\n"
          + "Host: " + url.getHost() + "\r\n"
          + "\r\n";
    } else {
      request = "GET " + (url.getPath().isEmpty() ? "/" : url.getPath()) + " HTTP/1.1\r\n"
          + "Host: " + url.getHost() + "\r\n"
          + "\r\n";
    }

    EQLog.v("ACME-BEST-SERVER", "url:" + request);

    try {
      // Send request
      out.write(request.getBytes(StandardCharsets.UTF_8));
      out.flush();

      // receive response
      String headerTmp;
      HashMap headerMap = new HashMap();

      byte[] HTTP_RESP_LINE_ENDING = new byte[1];
      StringBuilder headerBuffer = new StringBuilder();
      List headerLines = new ArrayList();
      boolean addedHeaderLine = false;
      boolean firstLoop = true;

      while (true) {
        // End of stream (-1) stops reading and keeps whatever lines were already collected.
        int respLineCharacterCount = probeSocket.getInputStream().read(HTTP_RESP_LINE_ENDING, 0, 1);
        if (respLineCharacterCount == -1) {
          break;
        }

        if (firstLoop) {
          firstLoop = false;
        }

        headerTmp = new String(HTTP_RESP_LINE_ENDING, StandardCharsets.UTF_8);
        // The buffer restarts after each recorded line unless the next byte is '\r'. For example,
        // "HTTP/1.1 200 OK\r\n" is recorded, then "\r\n" is appended to it, so the buffer ends in
        // "\r\n\r\n" and the loop stops at the blank line.
        if (addedHeaderLine && !"\r".equals(headerTmp)) {
          headerBuffer = new StringBuilder();
        }

        addedHeaderLine = false;
        if (respLineCharacterCount == 0) {
          respLineCharacterCount = probeSocket.getInputStream().read(HTTP_RESP_LINE_ENDING, 0, 1);
          if (respLineCharacterCount < 0) {
            break;
          }

          headerBuffer.append(headerTmp);
        } else {
          headerBuffer.append(headerTmp);

          // A line is recorded only once the buffer holds more than 4 characters and ends in CRLF.
          if (headerBuffer.length() > 4) {
            String bufferContent = headerBuffer.toString();
            String temp = bufferContent.substring(bufferContent.length() - 4);

            if (!"\r\n\r\n".equals(temp)) {
              if ("\r\n".equals(temp.substring(2))) {
                addedHeaderLine = true;
                headerLines.add(headerBuffer.toString());
              }
            } else {
              // Empty line: end of the headers
              break;
            }
          }
        }
      }

      // The response code of the request
      int response = -1;

      // Parses the headers' content inside the buffer
      int startContentIndex = 0;
      // The status is taken from characters 9 to 11 of any line starting with "HTTP", e.g.
      // "HTTP/1.1 503 Service Unavailable" gives 503. Every line after the first must contain a
      // colon, or an IOException results.
      for (Iterator headerIterator = headerLines.iterator(); headerIterator.hasNext(); startContentIndex++) {
        String headerLine = (String) headerIterator.next();
        if (headerLine.startsWith("HTTP")) {
          response = Integer.parseInt(headerLine.substring(9, 12));
        }

        if (startContentIndex != 0) {
          int delimiterIndex = headerLine.indexOf(":");
          if (delimiterIndex < 0) {
            throw new IOException("Unable to parse header: " + headerLine);
          }

          // Header names are trimmed and lower-cased with the default locale; values are trimmed.
          headerTmp = headerLine.substring(0, delimiterIndex).trim().toLowerCase(Locale.getDefault());
          headerMap.put(headerTmp, headerLine.substring(delimiterIndex + 1).trim());
        }
      }

      if (headerMap.get("content-length") != null) {
        return response;
      }

      // Return response code
      return response;

    } catch (IOException | NumberFormatException e) {
      // Parse and read errors, including a non-numeric status, all surface as code 1.
      throw new ServerSocketException(1, e.getMessage(), null);

    }
  }

  /**
   * The listener is swapped before the socket is closed, so the exception a blocked read then
   * throws reaches only the no-op callback.
   */
  public void cancel() {
    // disable listener
    listener = NO_OP_LISTENER;

    // close socket
    try {
      Socket currentSocket = socket;
      if (currentSocket != null) {
        currentSocket.close();
      }
    } catch (IOException e) {
      EQLog.w("ACME-BEST-SERVER", "Exception throw when close the socket " + e.toString());
    }
  }
}
