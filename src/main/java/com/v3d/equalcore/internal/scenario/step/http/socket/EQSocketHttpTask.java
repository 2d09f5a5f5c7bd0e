/*
 * Runs one socket of a multi-socket HTTP measurement on its own thread. run() connects, then waits
 * on this object's monitor until resume() or kill() releases it. It then calls the subclass hooks
 * getBufferSize, requestLength, transfer and readResponse in that order. Other threads steer it
 * through stop and kill, which set flags and close the shared socket under the same lock, so a
 * blocked read or write fails and run() classifies the end from the flags. end() fills kpiPart and
 * makes at most one listener call, matching the final state.
 */
package com.v3d.equalcore.internal.scenario.step.http.socket;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.internal.configuration.model.scenario.step.http.HttpStepDetailConfig;
import com.v3d.equalcore.internal.kpi.base.EQHttpKpi;
import com.v3d.equalcore.internal.kpi.part.EQHttpKpiPart;
import com.v3d.equalcore.internal.provider.KpiProviderService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * One socket of an HTTP throughput step: connects, waits until every socket of the step is
 * connected (resume), sends the request, transfers the payload, reads the response and reports
 * its own KPI part to the listener.
 */
public abstract class EQSocketHttpTask implements Runnable
{
  /**
   * run() sets CONNECTING, CONNECTED and TRANSFERED; end() sets the final state, one of FINISHED,
   * ABORTED, FAILED or DROPPED.
   */
  public enum State { IDLE, CONNECTING, CONNECTED, TRANSFERING, TRANSFERED, FINISHED, ABORTED, FAILED, DROPPED }

  protected final int taskId;
  protected final SocketListener listener;
  @NonNull
  protected final HttpStepDetailConfig config;
  protected final boolean pointHostWithIp;
  protected final long postTimeout;
  @NonNull
  protected final KpiProviderService kpiProviderService;
  private final String url;

  protected volatile State state = State.IDLE;
  protected final EQHttpKpiPart kpiPart = new EQHttpKpiPart();
  protected EQHttpKpi kpi;
  protected int bufferSize;
  /**
   * Volatile because other threads read it through getTransferredBytes while run() is still going.
   */
  protected volatile long transferredBytes;
  /**
   * Stays 0 unless a subclass sets it; end() records transfer time only when it is positive.
   */
  protected long transferStartTime;
  protected long transferEndTime;
  protected long responseTime;
  /** Set by a timeout or a reached size: the transfer ends with what it has. */
  protected volatile boolean stopped;
  /** Set by kill(): the task ends as aborted. */
  protected volatile boolean interrupted;
  /**
   * Starts true, so every task blocks after connecting until resume() or kill() clears it.
   */
  private volatile boolean waiting = true;
  /**
   * Guarded by this object's monitor, which run() and closeSocket() share.
   */
  private Socket socket;

  public EQSocketHttpTask(int pTaskId, String pUrl, SocketListener pListener, @NonNull HttpStepDetailConfig pConfig, boolean pPointHostWithIp, long pPostTimeout, @NonNull KpiProviderService pKpiProviderService)
  {
    taskId = pTaskId;
    url = pUrl;
    listener = pListener;
    config = pConfig;
    pointHostWithIp = pPointHostWithIp;
    postTimeout = pPostTimeout;
    kpiProviderService = pKpiProviderService;
  }

  /**
   * Sends the request and returns the number of bytes to transfer.
   */
  public abstract long requestLength(Socket socket, URL url, long size, OutputStream output) throws EQSocketHttpException;

  /**
   * Transfers up to size bytes and returns the number transferred.
   */
  public abstract long transfer(Socket socket, long size, OutputStream output) throws EQSocketHttpException;

  public abstract void readResponse(Socket socket, BufferedReader reader) throws EQSocketHttpException;

  public abstract int getBufferSize(EQNetworkDetailedGeneration pNetworkDetailedGeneration);

  public void setKpi(EQHttpKpi pKpi)
  {
    kpi = pKpi;
  }

  public long getTransferredBytes()
  {
    return transferredBytes;
  }

  public State getState()
  {
    return state;
  }

  /** Lets a connected task go on; the caller notifies the task's monitor. */
  public void resume()
  {
    waiting = false;
  }

  /**
   * Marks the transfer as stopped and closes the socket, so blocked I/O fails and run() ends as
   * FINISHED rather than DROPPED.
   */
  public void stopOnTimeout()
  {
    stop();
  }

  /**
   * Same effect as stopOnTimeout; both count as a normal end.
   */
  public void stopOnSizeReached()
  {
    stop();
  }

  private void stop()
  {
    stopped = true;
    closeSocket();
  }

  public void kill(String cause)
  {
    // As with resume(), a task waiting on its monitor sees these flags only after a notify. The
    // cause given here is kept over any later exception message.
    interrupted = true;
    waiting = false;
    if(cause != null && !cause.isEmpty())
      kpiPart.setTerminaisonCode(cause);
    closeSocket();
  }

  /**
   * Synchronized with the assignment in run(), so a kill during connect closes the socket that
   * connect is using. Closing an already closed socket has no effect, so end() can call this again
   * after stop or kill.
   */
  private synchronized void closeSocket()
  {
    if(socket != null)
    {
      try
      {
        socket.close();
      }
      catch (IOException e)
      {
        EQLog.w("V3D-EQ-HTTP-SSM", "[" + taskId + "] Can't close socket (" + e + ")");
      }
    }
  }

  @Override
  public void run()
  {
    long sessionStart = System.currentTimeMillis();
    // The timeout is in seconds with a floor of one: 20 gives 20000 ms, and 0 gives 1000 ms. It is
    // used for the connect and for reads.
    int timeoutMs = Math.max(config.getTimeOut(), 1) * 1000;
    URL target;
    Socket s = new Socket();
    state = State.CONNECTING;
    if(listener != null)
      listener.onConnecting(taskId);
    try
    {
      // A malformed URL throws MalformedURLException, which is an IOException, so it ends as
      // FAILED like a refused connection.
      target = new URL(url);
      synchronized (this)
      {
        // Published before connect, so kill() or a stop can close it while connect blocks.
        socket = s;
      }
      // Without an explicit port, URL.getDefaultPort gives the scheme's default, such as 80 for
      // http.
      s.connect(new InetSocketAddress(target.getHost(), target.getPort() > 0 ? target.getPort() : target.getDefaultPort()), timeoutMs);
      s.setSoTimeout(timeoutMs);
      // Access time runs from session start until the connect completes.
      kpiPart.setIpServiceAccessA(System.currentTimeMillis() - sessionStart);
    }
    catch (IOException e)
    {
      EQLog.w("V3D-EQ-HTTP-SSM", "[" + taskId + "] Connection failed (" + e + ")");
      end(State.FAILED, sessionStart, e.getMessage());
      return;
    }

    state = State.CONNECTED;
    if(listener != null)
      listener.onConnected(taskId);
    synchronized (this)
    {
      // Loops so that a spurious wakeup waits again; an InterruptedException is treated like
      // kill().
      while(waiting && !interrupted)
      {
        try
        {
          wait();
        }
        catch (InterruptedException e)
        {
          interrupted = true;
        }
      }
    }
    // A kill before or during the wait ends as ABORTED without sending any request.
    if(interrupted)
    {
      end(State.ABORTED, sessionStart, null);
      return;
    }

    try
    {
      // Falls back to UNKNOWN when the config gives no network norms.
      bufferSize = getBufferSize(config.getNetworkNorms() != null ? config.getNetworkNorms() : EQNetworkDetailedGeneration.UNKNOWN);
      OutputStream output = s.getOutputStream();
      // The size is in kilobytes of 1000 bytes (1000 gives 1000000); the length requestLength
      // returns, not this size, bounds the transfer.
      long length = requestLength(s, target, config.getSize() * 1000L, output);
      transfer(s, length, output);
      // A subclass may already have set the end time; otherwise the moment transfer returns is
      // used.
      if(transferEndTime == 0)
        transferEndTime = System.currentTimeMillis();
      state = State.TRANSFERED;
      if(listener != null)
        listener.onTransferred(taskId);
      // After a stop or kill the socket is closed, so reading a response would only fail.
      if(!stopped && !interrupted)
        readResponse(s, new BufferedReader(new InputStreamReader(s.getInputStream())));
      // A kill that arrived during the transfer without causing an exception still ends as
      // ABORTED.
      end(interrupted ? State.ABORTED : State.FINISHED, sessionStart, null);
    }
    catch (EQSocketHttpException | IOException e)
    {
      EQLog.w("V3D-EQ-HTTP-SSM", "[" + taskId + "] Transfer failed (" + e + ")");
      if(transferEndTime == 0)
        transferEndTime = System.currentTimeMillis();
      // Exceptions are classified by flag: a kill gives ABORTED, a stop (timeout or size reached)
      // gives a normal FINISHED, and anything else is a DROPPED connection.
      end(interrupted ? State.ABORTED : stopped ? State.FINISHED : State.DROPPED, sessionStart, e.getMessage());
    }
  }

  /**
   * Closes the socket, fills this socket's KPI part and reports the final state.
   */
  private void end(State finalState, long sessionStart, String cause)
  {
    // Releases the socket on every path, success included; a second close after a stop or kill has
    // no effect.
    closeSocket();
    state = finalState;
    kpiPart.setUrl(url);
    kpiPart.setDirection(config.getDirection().getDataKey());
    kpiPart.setVolume(transferredBytes);
    // Both transfer-time fields are set only when a start time exists: a start of 1000 and an end
    // of 6000 give 5000.
    if(transferStartTime > 0)
    {
      kpiPart.setTransferTime(transferEndTime - transferStartTime);
      kpiPart.setTransferTimeB(transferEndTime - transferStartTime);
    }
    kpiPart.setSessionTime(System.currentTimeMillis() - sessionStart);
    // Keeps an earlier cause, such as the one kill() set, over the exception message.
    if(cause != null && kpiPart.getTerminaisonCode() == null)
      kpiPart.setTerminaisonCode(cause);
    // Without a listener, the state and KPI part are still filled but no callback is made.
    if(listener == null)
      return;
    switch (finalState)
    {
      case FAILED:
        listener.onFailed(taskId, kpiPart);
        break;
      case ABORTED:
        listener.onAborted(taskId, kpiPart);
        break;
      case DROPPED:
        listener.onDropped(taskId, kpiPart);
        break;
      // FINISHED, and any state not listed above, reaches onFinished.
      default:
        listener.onFinished(taskId, kpiPart);
        break;
    }
  }
}
