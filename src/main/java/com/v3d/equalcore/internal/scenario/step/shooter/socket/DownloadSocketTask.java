/*
 * Runs the download half of a socket-level HTTP transfer over a raw socket. sendRequest writes a
 * GET and reads the response header byte by byte up to the blank line. It requires a 200 status
 * line and a line mentioning mScoreURL, then returns the body length with the status code.
 * transferData then reads and discards that many body bytes in chunks of up to 256 KiB. It stops
 * early on end of stream or when the inherited state becomes ABORTED, FINISHED or FAILED.
 */
package com.v3d.equalcore.internal.scenario.step.shooter.socket;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class DownloadSocketTask extends ShooterSocketTask {

    /**
     * Length given at construction; it is returned as the body size when the response has no
     * Content-Length header.
     */
    private long expectedLength = 0;

    DownloadSocketTask(int id, long length, @NonNull String url, @NonNull SocketTaskListener listener) {
        super(id, url, listener, length);
        expectedLength = length;
    }

    /**
     * The download reads its response header inside sendRequest, so this step reads nothing and
     * reports -1.
     */
    @Override
    public int readResponse(Socket socket, BufferedReader reader) throws ShooterSocketException {
        //Not needed for download
        return -1;
    }

    @Override
    public Pair<Long, Integer> sendRequest(Socket socket, URL url, long length, OutputStream requestBuffer) throws ShooterSocketException {
        String urlString;
        if (url.getQuery() != null) {
            urlString = "GET " + url.getPath() + "?" + url.getQuery() + " HTTP/1.1\r\nHost: " + url.getHost() + "\r\n\r\n";
        } else {
            urlString = "GET " + url.getPath() + " HTTP/1.1\r\nHost: " + url.getHost() + "\r\n\r\n";
        }
        EQLog.v("V3D-EQ-SCENARIO", "url:" + urlString);

        try {
            requestBuffer.write(urlString.getBytes());
            requestBuffer.flush();

            Map<String, String> headerValues = new HashMap<>();
            // Each read asks for a single byte, so this loop takes nothing past the blank line
            // from the stream and transferData starts at the first body byte.
            byte[] inputData = new byte[1];
            StringBuilder sb = new StringBuilder();
            boolean firstTransfer = true;
            boolean insideHeader = false;
            List<String> headers = new ArrayList<>();
            while (true) {

                int bytesRead = socket.getInputStream().read(inputData, 0, 1);
                // Reading stops at end of stream or once the shared state is ABORTED, FINISHED or
                // FAILED; the first byte that arrives moves the state to TRANSFERING.
                if (bytesRead != -1 && state != State.ABORTED && state != State.FINISHED && state != State.FAILED) {
                    if (firstTransfer) {
                        state = State.TRANSFERING;
                        firstTransfer = false;

                    }
                    String singleByte = new String(inputData);
                    //After a complete header line, start a new buffer unless the closing CR follows
                    if (insideHeader && !"\r".equals(singleByte)) {
                        sb = new StringBuilder();
                    }
                    insideHeader = false;
                    if (bytesRead == 0) {
                        //Stop reading headers at end of stream
                        if (socket.getInputStream().read(inputData, 0, 1) < 0) {
                            break;
                        }
                        sb.append(singleByte);
                        continue;
                    }
                    sb.append(singleByte);

                    //Must be at least 4 bytes
                    if (sb.length() <= 4) {
                        continue;
                    }
                    // Only the last four characters are tested. \r\n\r\n ends the header block. A
                    // trailing \r\n ends one line, which is stored with its CRLF, and the next
                    // byte starts a fresh buffer unless it is a CR, which lets the blank line be
                    // seen.
                    String end = sb.toString().substring(sb.length() - 4);
                    //Header transfer ended
                    if ("\r\n\r\n".equals(end)) {
                        break;
                    }
                    //Header line complete
                    if ("\r\n".equals(end.substring(2))) {
                        headers.add(sb.toString());
                        insideHeader = true;
                    }
                } else {
                    break;
                }
            }

            boolean headerFound = false;
            int httpStatusCode = -1;
            String httpStatus = "";
            int index = 0;
            // The first line is the status line; each later line is split at its first colon into
            // a lowercase name and a trimmed value.
            for (String header : headers) {
                if (header.startsWith("HTTP")) {
                    // The status code is read from characters 9 to 11. For "HTTP/1.1 404 Not
                    // Found" that gives 404 and the reason "Not Found", and because the first line
                    // lacks 200 it is thrown as HTTP_SETUP_EXCEPTION.
                    httpStatusCode = Integer.parseInt(header.substring(9, 12));
                    httpStatus = header.substring(12).trim();
                }
                // Some line must contain mScoreURL anywhere in it, or setup fails with
                // MSCORE_HEADER_NOT_FOUND.
                if (header.contains("mScoreURL")) {
                    headerFound = true;
                }

                if (index == 0) {
                    if (!header.contains("200")) {
                        throw new ShooterSocketException(httpStatusCode, httpStatus, ShooterSocketException.ExtendedCode.HTTP_SETUP_EXCEPTION, null);
                    }
                } else {
                    int idx = header.indexOf(":");
                    if (idx < 0)
                        throw new IOException("Unable to parse header: " + header);
                    headerValues.put(header.substring(0, idx).trim().toLowerCase(Locale.getDefault()),
                            header.substring(idx + 1).trim());
                }
                index++;
            }
            if (!headerFound)
                throw new ShooterSocketException(ShooterSocketException.ExtendedCode.MSCORE_HEADER_NOT_FOUND, null);

            //Got content length
            if (headerValues.get("content-length") != null) {
                return new Pair<>(Long.parseLong(headerValues.get("content-length")), httpStatusCode);
            }
            //No length, fall back to the expected length
            else {
                return new Pair<>(expectedLength, httpStatusCode);
            }
        } catch (IOException | NumberFormatException e) {
            // A malformed status code or Content-Length value arrives as a NumberFormatException
            // and is wrapped the same way as an I/O failure.
            throw new ShooterSocketException(ShooterSocketException.ExtendedCode.HTTP_SETUP_EXCEPTION, e);
        }
    }

    @Override
    public long transferData(Socket socket, long expectedBytes, OutputStream requestBuffer) throws ShooterSocketException {
        // The counter restarts on each transfer and is the value getExpectedBytes reports.
        bytesTransferred = 0;
        try {
            // Reads at most 256 KiB at a time, or the whole body if it is smaller; 100000 expected
            // bytes gives a 100000-byte buffer.
            int bufferSize = 256 * 1024;
            if (expectedBytes <= Integer.MAX_VALUE)
                bufferSize = Math.min((int) expectedBytes, bufferSize);
            byte[] buffer = new byte[bufferSize];
            InputStream inputStream = socket.getInputStream();
            do {
                int bytesRead = 0;
                // On a closed socket nothing is read and the count stays put, so the loop then
                // ends only through the state check.
                if (!socket.isClosed()) {
                    bytesRead = inputStream.read(buffer, 0, bufferSize);
                }
                if (bytesRead >= 0) {
                    bytesTransferred += bytesRead;
                    // Shrinks the next read so it cannot pass the body's end; with 300000
                    // expected, after 262144 bytes the next read asks for 37856.
                    bufferSize = (int) Math.min(bufferSize, (expectedBytes - bytesTransferred));
                    if (bytesTransferred >= expectedBytes) {
                        break;
                    }
                }
                EQLog.v("V3D-EQ-SCENARIO", "performTransfer (Buffer size= " + bufferSize + ")");
                //Check end of stream
                if (bytesRead == -1) {
                    break;
                }
            } while (state != State.ABORTED && state != State.FINISHED && state != State.FAILED);
            return bytesTransferred;
        } catch (IOException e) {
            throw new ShooterSocketException(ShooterSocketException.ExtendedCode.TRANSFER_FAILED_EXCEPTION, e);
        }
    }

    @Override
    public long getExpectedBytes() {
        return bytesTransferred;
    }

}
