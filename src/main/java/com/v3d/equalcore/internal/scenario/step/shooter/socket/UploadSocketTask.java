/*
 * Runs the upload half of a socket-level HTTP transfer. sendRequest writes a POST header declaring
 * the body length and sets the state to TRANSFERING. transferData then streams random bytes in
 * chunks of up to 256 KiB until the count reaches the length. readResponse afterwards parses the
 * server's header lines for the status code.
 */
package com.v3d.equalcore.internal.scenario.step.shooter.socket;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.utils.HttpUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Random;

final class UploadSocketTask extends ShooterSocketTask {

    UploadSocketTask(int id, long size, @NonNull String url, @NonNull SocketTaskListener listener) {
        super(id, url, listener, size);
    }


    /**
     * Reads lines until end of stream or the first empty line, taking the status code from
     * characters 9 to 11 of the line starting with HTTP. Receiving no lines at all fails the
     * transfer.
     */
    @Override
    public int readResponse(Socket socket, BufferedReader reader) throws ShooterSocketException {
        int header = 0;
        int responseCode = -1;
        String line;
        try {
            while (true) {
                line = reader.readLine();
                if (line != null && !TextUtils.isEmpty(line)) {
                    if (line.startsWith("HTTP")) {
                        responseCode = Integer.parseInt(line.substring(9, 12));
                    }
                    header++;
                } else {
                    break;
                }
            }
            //Server sent no response line
            if (header == 0) {
                throw new ShooterSocketException(ShooterSocketException.ExtendedCode.TRANSFER_FAILED_EXCEPTION, new IOException("No server response"));
            }
            return responseCode;
        } catch (IOException e) {
            throw new ShooterSocketException(ShooterSocketException.ExtendedCode.TRANSFER_FAILED_EXCEPTION, e);
        }
    }


    @Override
    public Pair<Long, Integer> sendRequest(Socket socket, URL url, long length, OutputStream requestBuffer) throws ShooterSocketException {
        String urlString;
        try {
            // The first CRLF ends the Content-Disposition line and the second is the blank line
            // closing the header block; the third is written after that.
            String header = "Content-Disposition: form-data; name=\"uploadedfile\";filename=\"mysla.file\"" +
                    "\r\n" +
                    "\r\n" +
                    "\r\n";

            if (url.getQuery() != null) {
                // Host carries an explicit port from HttpUtils.getEffectivePort, and
                // Content-Length is the requested upload length.
                urlString = "POST " + url.getPath() + "?" + url.getQuery() + " HTTP/1.1" +
                        "\r\nHost: " + url.getHost() + ":" + HttpUtils.getEffectivePort(url) +
                        "\r\nContent-Length: " + length +
                        "\r\nContent-Type: application/octet-stream;" + "\r\n" + header;
            } else {
                urlString = "POST " + url.getPath() + " HTTP/1.1" + "\r\nHost: "
                        + url.getHost() + ":" + HttpUtils.getEffectivePort(url) +
                        "\r\nContent-Length: " + length +
                        "\r\nContent-Type: application/octet-stream;" + "\r\n" + header;

            }

            requestBuffer.write(urlString.getBytes("UTF-8"));
            requestBuffer.flush();
            // No response has been read yet, so the status slot of the returned pair is -1.
            state = State.TRANSFERING;
            return new Pair<>(length, -1);
        } catch (IOException e) {
            throw new ShooterSocketException(ShooterSocketException.ExtendedCode.TRANSFER_FAILED_EXCEPTION, e);
        }
    }

    @Override
    public long transferData(Socket socket, long expectedBytes, OutputStream requestBuffer) throws ShooterSocketException {
        Random random = new Random();

        int bufferSize = 256 * 1024;
        byte[] randomData;
        try {
            if (expectedBytes <= Integer.MAX_VALUE)
                bufferSize = Math.min((int) expectedBytes, bufferSize);
            randomData = new byte[bufferSize];

            // Unlike the download, the counter is not reset here; it continues from its current
            // value. The last chunk is trimmed: 600000 bytes are sent as 262144, 262144 and 75712.
            while (bytesTransferred < expectedBytes) {

                random.nextBytes(randomData);
                //Write data
                if (bufferSize > (expectedBytes - bytesTransferred)) {
                    requestBuffer.write(randomData, 0, (int) (expectedBytes - bytesTransferred));
                    bytesTransferred += (expectedBytes - bytesTransferred);
                } else {
                    requestBuffer.write(randomData, 0, bufferSize);
                    bytesTransferred += bufferSize;
                }
            }
            // Two CRLFs follow the body, beyond the declared Content-Length.
            requestBuffer.write(("\r\n" + "\r\n").getBytes("UTF-8"));
            requestBuffer.flush();
        } catch (IOException ignored) {
        }
        return bytesTransferred;
    }

    /**
     * The upload reports no expected byte count and always returns -1.
     */
    @Override
    public long getExpectedBytes() {
        return -1;
    }
}
