/*
 * Measures an upload over a raw socket: requestLength writes a POST header announcing the given
 * Content-Length and marks the transfer started, transfer writes that many random bytes followed
 * by two CRLFs, and readResponse reads the server's status line and headers. They share timing,
 * state, counters and the stopped flag held in the parent task. readResponse records the end time
 * when the status line arrives and copies two server-specific headers into the KPI result.
 */
package com.v3d.equalcore.internal.scenario.step.http.socket;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.internal.configuration.model.scenario.step.http.HttpStepDetailConfig;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.utils.HttpUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class HttpUploadTask extends EQSocketHttpTask
{
  public HttpUploadTask(int pNumberTasks, HttpStepDetailConfig pConfig, boolean pPointHostWithIp, String pDuration, SocketListener pListener, long pPostTimeout, @NonNull KpiProviderService pKpiProviderService)
  {
    super(pNumberTasks, pDuration, pListener, pConfig, pPointHostWithIp, pPostTimeout, pKpiProviderService);
  }

  /**
   * buffer size by network generation: 8K on 2G, 256K otherwise
   */
  @Override
  public int getBufferSize(EQNetworkDetailedGeneration pNetworkDetailedGeneration)
  {

    switch (pNetworkDetailedGeneration)
    {
      case NORM_2G :
      case NORM_2GP :
        return 8 * 1024;
    }

    return 256 * 1024;
  }

  @Override
  public long requestLength(Socket socket, URL url, long size, OutputStream output) throws EQSocketHttpException
  {
    try
    {
      String urlPOST,sockRequest;
      String disposition;

      disposition = "Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + "mysla" + ".file\"" + "\r\n";
      disposition += "\r\n";
      disposition += "\r\n";

      if(url.getQuery() != null)
      {
        urlPOST = "POST " + url.getPath() + "?" + url.getQuery() + " HTTP/1.1";
      }
      else
      {
        urlPOST = "POST " + url.getPath() + " HTTP/1.1";
      }
      urlPOST += "\r\n";

      // Unlike the download request, the Host header here includes the port.
      urlPOST += "Host: " + url.getHost() + ":" + HttpUtils.getEffectivePort(url)+ "\r\n";
      // Content-Length announces the size argument as given.
      urlPOST += "Content-Length: " + size + "\r\n";
      urlPOST += "Content-Type: application/octet-stream;\r\n";
      urlPOST += disposition;

      sockRequest = urlPOST;

      output.write(sockRequest.getBytes("UTF-8"));
      output.flush();

      // The start time is taken after the header is flushed, so only payload sending and the reply
      // are timed.
      transferStartTime = System.currentTimeMillis();
      state = State.TRANSFERING;

      if(listener != null)
        listener.onTransferStarted(taskId);

      return size;
    }
    catch (IOException e)
    {
      // A failure while writing the header is ignored when the task was stopped, and size is still
      // returned.
      if(!stopped)
      {
        throw new EQSocketHttpException(EQSocketHttpException.ExtendedCode.TRANSFER_FAILED, e);
      }

      return size;
    }
  }

  @Override
  public long transfer(Socket socket, long size, OutputStream outputStream) throws EQSocketHttpException
  {
    // The stopped flag is cleared at the start, so a stop from an earlier run cannot hide a
    // failure in this one.
    stopped = false;

    Random random = new Random();

    try
    {
      // The shared bufferSize is capped at the payload size, so a 1000-byte upload allocates a
      // 1000-byte buffer.
      bufferSize = (int) Math.min(size, bufferSize);
      byte[] buf = new byte[bufferSize];

      transferredBytes = 0;
      while (transferredBytes < size)
      {
        // Fresh random bytes each round keep the payload from repeating.
        random.nextBytes(buf);
        // The last chunk writes only the remainder: with 300000 bytes and a 262144-byte buffer the
        // writes are 262144 then 37856, ending exactly at size.
        if(bufferSize > size - transferredBytes)
        {
          outputStream.write(buf, 0, (int) (size - transferredBytes));
          transferredBytes += (size - transferredBytes);
        }
        else
        {
          outputStream.write(buf, 0, bufferSize);
          transferredBytes += bufferSize;
        }
      }

      // The closing CRLFs are written after the count is final and are not included in
      // transferredBytes.
      String coda = "\r\n";
      coda += "\r\n";

      outputStream.write(coda.getBytes("UTF-8"));
      outputStream.flush();

      return transferredBytes;
    }
    catch (IOException e)
    {
      // The end time is recorded on failure; on success it is set later, when readResponse sees
      // the status line.
      transferEndTime = System.currentTimeMillis();
      if(!stopped)
      {
        throw new EQSocketHttpException(EQSocketHttpException.ExtendedCode.TRANSFER_FAILED, e);
      }
      return transferredBytes;
    }
  }

  @Override
  public void readResponse(Socket socket, BufferedReader reader) throws EQSocketHttpException
  {

    try
    {
      Map<String, String> headers = new HashMap<>();
      String line;

      int i = 0;
      while((line = reader.readLine()) != null)
      {
        // A blank line ends the header; any body is left unread.
        if(TextUtils.isEmpty(line))
        {
          break;
        }

        if(i==0)
        {
          // The end time is taken at the status line, so the upload time includes waiting for the
          // server's reply.
          transferEndTime = System.currentTimeMillis();

          if(!line.contains("200"))
            throw new IOException("Error HTTP : " + line);
        }
        else
        {
          int j = line.indexOf(":");
          if (j < 0)
              throw new IOException("Unable to parse header: " + line);

          // Keys keep their case here, so the checks below match EQualOneVolume and EQualOneDelay
          // only as spelled, as substrings of the name.
          headers.put(line.substring(0, j).trim(), line.substring(j + 1).trim());
        }

        i++;
      }

      // This exception is not an IOException, so it propagates even when the task was stopped.
      if(i==0)
        throw new EQSocketHttpException(EQSocketHttpException.ExtendedCode.TRANSFER_FAILED, new IOException("No server response"));

      responseTime = System.currentTimeMillis();

      String extraContent = null;
      // Matching headers are joined with " | " in HashMap iteration order, for example
      // "ApplicationVolume : 5 | Delay: 20".
      for (String key : headers.keySet())
      {
        if(key.contains("EQualOneVolume"))
        {
          // Add the volume
          if (extraContent == null)
            extraContent = "ApplicationVolume : " + headers.get(key);
          else
            extraContent = extraContent + " | ApplicationVolume : " + headers.get(key);
        }
        else if (key.contains("EQualOneDelay"))
        {
          // Add the delay
          if (extraContent == null)
            extraContent = "Delay : " + headers.get(key);
          else
            extraContent = extraContent + " | Delay: " + headers.get(key);
        }
      }

      // Set the extra content to the model
      if (extraContent != null)
        kpiPart.setTerminaisonCode(extraContent);

    }
    catch (IOException e)
    {
      // When stopped, read errors are swallowed and no terminaison code is set.
      if(!stopped)
        throw new EQSocketHttpException(EQSocketHttpException.ExtendedCode.TRANSFER_FAILED, e);
    }
  }
}
