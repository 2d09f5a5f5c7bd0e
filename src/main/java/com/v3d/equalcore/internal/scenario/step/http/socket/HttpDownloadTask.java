/*
 * Measures a download over a raw socket: requestLength sends a bare HTTP/1.1 GET, reads the
 * response header one byte at a time, checks the status line and returns the body length, and
 * transfer then reads and discards body bytes until that many have arrived. Both methods update
 * timing, state and byte counters held in fields of the parent task, and readResponse does nothing
 * because the header is already consumed.
 */
package com.v3d.equalcore.internal.scenario.step.http.socket;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.internal.configuration.model.scenario.step.http.HttpStepDetailConfig;
import com.v3d.equalcore.internal.provider.KpiProviderService;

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

/**
 * Download task that send a GET request and download the required file size
 */
public class HttpDownloadTask extends EQSocketHttpTask
{
  /**
   * Configured size from the step config; when the server sends no Content-Length, requestLength
   * returns it multiplied by 1000, so a size of 500 gives 500000 bytes.
   */
  private long size = 0;

  public HttpDownloadTask(int pNumberTasks, HttpStepDetailConfig pConfig, boolean pPointHostWithIp, String pDuration, SocketListener pListener, long pPostTimeout, @NonNull KpiProviderService pKpiProviderService)
  {
    super(pNumberTasks, pDuration, pListener, pConfig, pPointHostWithIp, pPostTimeout, pKpiProviderService);
    size = pConfig.getSize();
  }

  @Override
  public long requestLength(Socket socket, URL url, long size, OutputStream output) throws EQSocketHttpException
  {
    String urlGET;

    // The query is added only when present, so a URL without one gets no trailing question mark.
    if(url.getQuery() != null)
    {
      urlGET = "GET " + url.getPath() + "?" + url.getQuery() + " HTTP/1.1\r\n" +
          "Host: " + url.getHost() + "\r\n" +
          "\r\n";
    }
    else
    {
      urlGET = "GET " + url.getPath() + " HTTP/1.1\r\n" +
          "Host: " + url.getHost() + "\r\n" +
          "\r\n";
    }

    EQLog.v("V3D-EQ-SCENARIO", "url:" + urlGET);

    try
    {

      output.write(urlGET.getBytes());
      output.flush();

      Map<String, String> headers = new HashMap<>();
      byte[] b = new byte[1];
      StringBuilder buffBuilder = new StringBuilder();
      boolean first = true;
      // True only for the byte right after a header line ending with CRLF
      boolean normal = false;
      List<String> lines = new ArrayList<>();
      int read;

      // Reading one byte per call leaves every body byte on the stream for transfer; a larger read
      // could swallow part of the body along with the header.
      while ((read = socket.getInputStream().read(b, 0, 1)) != -1)
      {
        // The first byte received marks the start of the transfer, so time spent waiting for the
        // server's reply is not counted.
        if(first)
        {
          transferStartTime = System.currentTimeMillis();
          state = State.TRANSFERING;

          if(listener != null)
            listener.onTransferStarted(taskId);

          first = false;
        }
        String character = new String(b);
        // After a complete header line the builder restarts so each entry in lines holds one line;
        // a lone CR is kept so the blank line after the headers still forms CRLFCRLF with the
        // previous line.
        if(normal && !"\r".equals(character))
          buffBuilder = new StringBuilder();

        if(read == 0)
        {
          if (socket.getInputStream().read(b, 0, 1) >= 0)
          {
            buffBuilder.append(character);
            normal = false;
          }
          else
          {
            break;
          }
        }
        else
        {
          buffBuilder.append(character);
          normal = false;
          // Once the buffer ends with CRLFCRLF the header is complete: after "Content-Length:
          // 10\r\n" is stored, the following "\r" and "\n" make the last four characters match and
          // the loop stops.
          if (buffBuilder.length() > 4)
          {
            String regEx = buffBuilder.toString();
            regEx = regEx.substring(regEx.length() - 4);

            if ("\r\n\r\n".equals(regEx))
              break;

            if ("\r\n".equals(regEx.substring(2)))
            {
              normal = true;
              lines.add(buffBuilder.toString());
            }
          }
        }
      }

      int i = 0;
      for (String header : lines)
      {
        // The first collected line is the status line; any status without 200 in it fails the
        // request.
        if(i==0)
        {
          if(!header.contains("200"))
            throw new IOException("Error HTTP : " + header);
        }
        else
        {
          int j = header.indexOf(":");

          if (j < 0)
            throw new IOException("Unable to parse header: " + header);

          // Header names are lowercased so the Content-Length lookup below matches whatever case
          // the server uses; a repeated header keeps its last value.
          headers.put(header.substring(0, j).trim().toLowerCase(Locale.getDefault()), header.substring(j + 1).trim());
        }
        i++;
      }

      String lengthHeader = headers.get("content-length");
      if (lengthHeader != null)
        return Long.parseLong(lengthHeader);

      return this.size*1000;
    }
    catch (IOException | NumberFormatException inoutEx)
    {
      // A non-numeric Content-Length also lands here and is reported as an HTTP failure.
      throw new EQSocketHttpException(EQSocketHttpException.ExtendedCode.HTTP_FAILED, inoutEx);
    }
  }

  @Override
  public long transfer(Socket socket, long size, OutputStream output) throws EQSocketHttpException
  {

    try
    {
      transferredBytes = 0;

      // The read size is capped at the expected size and stored back in the shared bufferSize, so
      // later reads use the capped value.
      int tailleLecture = (int) Math.min(size, bufferSize);
      bufferSize = tailleLecture;

      byte[] buf = new byte[bufferSize];

      int count;

      InputStream in = socket.getInputStream();
      do
      {
        int countMax = 0;

        count = 0;
        // A closed socket or a read returning nothing ends the loop with the bytes counted so far.
        if(!socket.isClosed())
          count = in.read(buf, countMax, bufferSize);

        if(count > 0)
        {
          transferredBytes += count;

          // Each read is shrunk to what remains: with 600000 bytes expected and a 262144-byte
          // buffer, full reads ask for 262144, 262144 and then 75712 bytes, never past the body.
          bufferSize = (int) Math.min(bufferSize, size - transferredBytes);
          if (transferredBytes >= size)
            break;
        }
      }
      while(count > 0);

      transferEndTime = System.currentTimeMillis();
      return transferredBytes;

    }
    catch (IOException e)
    {
      {

        // When the task was stopped or interrupted, an IOException ends the transfer normally with
        // the partial count instead of a failure.
        if(stopped || interrupted)
        {
          transferEndTime = System.currentTimeMillis();
          return transferredBytes;
        }

        throw new EQSocketHttpException(EQSocketHttpException.ExtendedCode.TRANSFER_FAILED, e);
      }
    }
  }

  @Override
  public void readResponse(Socket socket, BufferedReader reader) throws EQSocketHttpException
  {
    //Nothing to do
  }



  /**
   * The buffer size is 256K whatever the network generation
   */
  @Override
  public int getBufferSize(EQNetworkDetailedGeneration pNetworkDetailedGeneration)
  {
    // Also stored in the shared bufferSize, which transfer later caps to the expected size.
    bufferSize = 262144;
    return 262144;
  }
}
