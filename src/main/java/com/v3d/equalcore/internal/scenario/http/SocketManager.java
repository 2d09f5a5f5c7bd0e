package com.v3d.equalcore.internal.scenario.http;

import android.net.TrafficStats;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.configuration.model.scenario.step.http.HttpStepDetailConfig;
import com.v3d.equalcore.internal.kpi.base.EQHttpKpi;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;
import com.v3d.equalcore.internal.kpi.part.EQHttpKpiPart;
import com.v3d.equalcore.internal.kpi.rawdata.EQHttpRawData;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.step.http.socket.EQSocketHttpTask;
import com.v3d.equalcore.internal.scenario.step.http.socket.HttpDownloadTask;
import com.v3d.equalcore.internal.scenario.step.http.socket.HttpUploadTask;
import com.v3d.equalcore.internal.scenario.step.http.socket.SocketListener;
import com.v3d.equalcore.internal.utils.DeviceUtils;
import com.v3d.equalcore.internal.utils.FormatUtils;
import com.v3d.equalcore.internal.utils.HttpUtils;
import com.v3d.equalcore.internal.utils.ListStatsUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The class that manages the scenario of http
 * 
 */
public class SocketManager extends Thread
{
    /**
     *	Provider object (access to all provided classes)
     */
    @NonNull private final KpiProviderService provider;
	private Timer timeoutTimer;
	private HttpStepHandler callback;

	/**
	 * configuration
	 */
	private HttpStepDetailConfig config;

	private boolean rawDataRunning; 

	private EQHttpKpi kpi;	
	private EQHttpKpiPart kpiPart;
	private List<EQHttpKpiPart> parts;

	private boolean userStopped = false;
	private boolean sizeReached = false;
	private boolean timeoutReached = false;
	
	/**
	 * Socket list
	 */
	private final ArrayList<com.v3d.equalcore.internal.scenario.step.http.socket.EQSocketHttpTask> socketTasks = new ArrayList<com.v3d.equalcore.internal.scenario.step.http.socket.EQSocketHttpTask>(1);
	
	/**
	 * Static, so the timer start and stop of every SocketManager instance serialize on this one
	 * lock, not just the calls within one manager.
	 */
	private static final Object timerLock = new Object();
	
	/*
	 * Number of opened sockets
	 */
	private AtomicInteger connectedCount = new AtomicInteger(0);
	
	/**
	 *  Number of active sockets
	 */
	private AtomicInteger activeCount = new AtomicInteger(0);
	
	/**
	 * Number of transfered sockets
	 */
	private AtomicInteger transferredCount = new AtomicInteger(0);
	
	/**
	 *  Number of finished sockets
	 */
	private AtomicInteger finishedCount = new AtomicInteger(0);
	
	/**
	 *  Number of failed sockets
	 */
	private AtomicInteger failedCount = new AtomicInteger(0);
	
	/**
	 * number of dropped sockets
	 */
	private AtomicInteger droppedCount = new AtomicInteger(0);

	/**
	 * Session start time
	 */
	private long startTime = -1;
	
	/**
	 * Transfer start time (when the first socket starts transferring)
	 */
	private long transferStartTime = -1;
	
	/**
	 * Last sample time
	 */
	private long lastSampleTime = -1;
	
	/**
	 * Last read bytes
	 */
	private long lastBytes = -1;
	
	/**
	 * Transferred bytes counter
	 */
	private long totalBytes = 0;
	
	/*
	 * Global scheduler for this Step
	 */
	private ScheduledExecutorService rawDataScheduler;
	
	/*
	 * Scheduler for the ping tasks
	 */
	private final ScheduledExecutorService pingScheduler;
	private boolean testDone = false;
	private boolean testStopped = false;

	/**
	 * First socket connection start time
	 */
	private long connectStartTime = -1;

	/**
	 * Tab containing latency measurements
	 */
	private final ArrayList<Long> latencies = new ArrayList<Long>();

	/**
	 * Tab containing throughput measurements
	 */
	private final ArrayList<Float> throughputs = new ArrayList<Float>();
	
	private boolean latencyEnabled = true;
	
	/**
	 * 
	 * @param provider Kpi provider
	 */
	SocketManager(HttpStepHandler callback, HttpStepDetailConfig config, EQHttpKpi kpi, @NonNull KpiProviderService provider)
	{
		this.provider = provider;
		int defaultNbThreads = 20;
		
		// Up to 20 threads run the self-rescheduling raw-data samples. A rejected runnable is not
		// dropped: it is put straight into the executor's work queue. If that put is interrupted,
		// the runnable is lost and only logged.
		rawDataScheduler = new ScheduledThreadPoolExecutor(defaultNbThreads, new RejectedExecutionHandler()
		{
			@Override
			public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

				EQLog.d("V3D-EQ-HTTP-SSM", "Thread Execution rejected, try to queue the runnable...");
			    try {
					executor.getQueue().put(r);
				} catch (InterruptedException e) {
					EQLog.v("V3D-EQ-HTTP-SSM", "Failed to queue runnable from executor");
				}
			}
		})
		{
			
		};

		// One thread, so ping tasks never overlap. Each ping reschedules the next one itself.
		this.pingScheduler = new ScheduledThreadPoolExecutor(1, new RejectedExecutionHandler()
		{
			@Override
			public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

				EQLog.d("V3D-EQ-HTTP-SSM", "Thread Execution rejected ping, try to queue the runnable...");
			    try {
					executor.getQueue().put(r);
				} catch (InterruptedException e) {
					EQLog.v("V3D-EQ-HTTP-SSM", "Failed to requeue ping runnable from executor");
				}
			}
		});
		
		this.parts = Collections.synchronizedList(new ArrayList<EQHttpKpiPart>());
		this.config = config;
		this.callback = callback;
		this.kpi = kpi;
	}
	
	
	@Override
	public void run() {
		EQLog.v("V3D-EQ-HTTP-SSM", "run()");
		
		// resetState must run first, because startTest dereferences kpiPart, which resetState
		// creates.
		resetState();
		startTest();
	}
	
	/**
	 * Stop all sockets
	 */
	private void onTimeout() {
		
		timeoutReached = true;
		
		for (EQSocketHttpTask task : socketTasks) {

			task.stopOnTimeout();
		}
		
		stopTest("");
	}
	
	private class PingTask implements Runnable {
		
		@Override
		public void run()
		{
			long startAt = System.currentTimeMillis();
			
			try
			{
				// Get the ping time
				long ping = HttpUtils.pingUrl(new URL(config.getStepUrl()), 5);
				
				EQHttpRawData httpRawData = new EQHttpRawData();
				httpRawData.setLatency(ping);
				httpRawData.setRttType(1);
				
				SocketManager.this.callback.postResult(0, 400, httpRawData);
				
				// If test not done, keep the latency
				if(!testDone)
				{
					synchronized (latencies) {
						
						Long latency = httpRawData.getLatency();
						// Negative latencies are not kept, while 0 is a valid sample.
						if(latency >= 0) // Can be equals to 0
						{
							latencies.add(latency);
						}
					}
				}
				
			}
			catch (IOException e)
			{
				EQLog.w("V3D-EQ-HTTP-SSM", e, "Error during the ping process (IOException)");
			}
			finally
			{
				long finishAt = System.currentTimeMillis();
				long timeUsed = finishAt - startAt;
				
				// Reschedule this task
				long currentNbSockets = SocketManager.this.config.getNbSockets();
				
				long timeToWaitForNextPing = 0;
				// Pings start every 200 ms from start to start. A ping taking 150 ms gives a 50 ms
				// wait, and one taking 300 ms is clamped to 0.
				timeToWaitForNextPing = 200 - timeUsed; 
				
				// Ensure we do not have a negative waiting time
				timeToWaitForNextPing = Math.max(timeToWaitForNextPing, 0);
				
				EQLog.i("V3D-EQ-HTTP-SSM", String.format(Locale.getDefault(), "Ping started at %d and finished at %d. Time elapsed = %d and next ping is in %d ms", startAt, finishAt, timeUsed, timeToWaitForNextPing));
				// Rescheduled in finally, so an IOException does not break the chain. It ends only
				// when stopRawData shuts pingScheduler down.
				schedulePing(timeToWaitForNextPing);
			}
		}
	}

	private void scheduleRawData() 
	{
		EQLog.v("V3D-EQ-HTTP-SSM", "Start rawdata collect");
		
		// This resets the sampling baseline, so the first raw-data sample measures only bytes
		// moved after the first socket started transferring.
		lastSampleTime = System.currentTimeMillis();
		lastBytes = readTransferredBytes();

		// This guard keeps a single RawDataTask chain alive. Each task schedules its successor.
		if(!rawDataRunning)
		{	
			rawDataRunning = true;
			if(!rawDataScheduler.isShutdown())
			{
				// Avoid to reschedule a task if the rawDataScheduler has been shutted down
				if(config.getSocket() > 1)
				{
					rawDataScheduler.schedule(new RawDataTask(System.currentTimeMillis()), 200, TimeUnit.MILLISECONDS);
				}
				else
				{
					rawDataScheduler.schedule(new RawDataTask(System.currentTimeMillis()),200, TimeUnit.MILLISECONDS);
				}
			}
			else
			{
				EQLog.d("V3D-EQ-HTTP-SSM", "rawDataScheduler was shutedDown when trying to reschedule rawData task");
			}
		}
		
		if(latencyEnabled)
		{
			long currentNbSockets = config.getNbSockets() + 1;
			
			long timeToWaitForNextPing = 0;
			timeToWaitForNextPing = 200; 
			
			schedulePing(timeToWaitForNextPing);
		}
	}

	private void startTest()
	{
		synchronized (socketTasks)
		{
			startTime = System.currentTimeMillis();
			timeoutReached = false;
			
			EQLog.v("V3D-EQ-HTTP-SSM", "startTest()");
			EQLog.i("V3D-EQ-HTTP-SSM", "Latency enabled = "+latencyEnabled);
	        
	        int numSockets = config.getSocket();
	        
	        EQLog.i("V3D-EQ-HTTP-SSM", "Init "+numSockets+" sockets");
	        
	        // Constructor and listener
	        kpiPart.setDirection(config.getDirection().getDataKey());
	        
	        SocketListener listener = new SocketListener() {
	        	
				@Override
				public void onConnected(int identifier) {
					
					EQLog.v("V3D-EQ-HTTP-SSM", "Socket["+identifier+"] connected");
					alertSocketConnected(identifier);
				}
				
				@Override
				public void onTransferred(int identifier) {

					EQLog.v("V3D-EQ-HTTP-SSM", "Socket["+identifier+"] transfered");
					alertSocketTransferred(identifier);
				}
				
				@Override
				public void onTransferStarted(int identifier) {

					EQLog.v("V3D-EQ-HTTP-SSM", "Socket["+identifier+"] transfering");
					alertSocketTransfering(identifier);
				}
				
				@Override
				public void onConnecting(int identifier) {

					EQLog.v("V3D-EQ-HTTP-SSM", "Socket["+identifier+"] connecting");
					connectStartTime = System.currentTimeMillis();
				}
				
				@Override
				public void onFinished(int identifier, EQHttpKpiPart finalKpi) {
					
					EQLog.v("V3D-EQ-HTTP-SSM", "Socket["+identifier+"] finished");
					alertSocketFinished(identifier, finalKpi);
				}
				
				@Override
				public void onAborted(int identifier, EQHttpKpiPart finalKpi) {
	
					EQLog.v("V3D-EQ-HTTP-SSM", "Socket["+identifier+"] aborted");
					alertSocketAborted(identifier, finalKpi);
				}
				
				@Override
				public void onFailed(int identifier, EQHttpKpiPart finalKpi) {
					
					EQLog.v("V3D-EQ-HTTP-SSM", "Socket["+identifier+"] failed");
					alertSocketFailed(identifier, finalKpi);
				}

				@Override
				public void onDropped(int identifier, EQHttpKpiPart finalKpi) {

					EQLog.v("V3D-EQ-HTTP-SSM", "Socket["+identifier+"] dropped");
					alertSocketDropped(identifier, finalKpi);
				}
			};
	        
			for(int i=0; i<numSockets; i++)
			{
				EQSocketHttpTask t = null;
				
				if(config.getDirection() == EQDirection.INCOMING)
				{
					t = new HttpDownloadTask(i, config, false, config.getUrl(), listener, startTime, provider);
				}
				else
				{
					t = new HttpUploadTask(i, config, false, config.getUrl(), listener, startTime, provider);
					socketTasks.add(t);
					t = null;
				}
				
				if(t != null)
				{
					t.setKpi(kpi);
	
					socketTasks.add(t);
				}
			}
			
			// The timeout is armed before the sockets start, which covers the connect phase. It is
			// re-armed when the first socket starts transferring.
			startTimeoutTimer(config.getTimeOut());
	
			EQLog.i("V3D-EQ-HTTP-SSM", "start all sockets");
			
			// If stopTest already ran, the socket threads are never started and the empty kpiPart
			// is posted as the result.
			if(!testStopped)
			{
				for (EQSocketHttpTask socket: socketTasks)
				{
					new Thread(socket , "THREAD_HTTPStepExecutor_StartTask_" + System.currentTimeMillis()).start();
				}
			}
			else
			{
				callback.postKpiPart(kpiPart);
			}
		}
	}

	private void stopRawData()
	{
		EQLog.v("V3D-EQ-HTTP-SSM", "Stop rawdata collect");
		
		rawDataRunning = false;
		
		rawDataScheduler.shutdownNow();
		pingScheduler.shutdownNow();
	}
	
	private void stopTimeoutTimer()
	{
	    EQLog.v("V3D-EQ-HTTP-SSM", "Stop timeout timer");
	    
	    // Prevent thread to stop timer and start new one at the same time (ie a restartTimeout).
	    synchronized (timerLock) {
	        if(timeoutTimer != null)
	        {
	            timeoutTimer.cancel();
	            timeoutTimer = null;
	        }
        }
	}
	
	protected class RawDataTask implements Runnable
	{	
		private long startedAt;
		
		RawDataTask(long startedAt)
		{
			this.startedAt = startedAt;
		}

		@Override
		public void run() 
		{
			// The thread name changes on every run, because the pooled thread is reused by
			// successive samples.
			Thread.currentThread().setName( "SCHEDULE_SocketManager_RawDataTask_" + System.currentTimeMillis() );
			if(rawDataRunning)
			{
				long newBytes = 0;
				
				long currentTime = System.currentTimeMillis();
				long cumulatedBytes = readTransferredBytes();
				
				long interval = 0;
				
				// interval is the elapsed time since the last sample
				interval = currentTime - lastSampleTime;
				// newBytes is the last bytes received/sent
				newBytes = cumulatedBytes - lastBytes;
				
				// Keep reading data if we have not reached the test size payload
				if(!sizeReached)
				{
					// Once the size is reached, the baseline and totalBytes are frozen, so later
					// iterations do not add bytes.
					lastBytes = cumulatedBytes;
					lastSampleTime = currentTime;
					totalBytes += newBytes;
				}
				else
				{
					EQLog.i("V3D-EQ-HTTP-SSM", "Size is reach, don't take care about this DataTask iteration");
				}
				
				// totalx is the number of bytes transferred so far
				long totalxSizeBytes = totalBytes;
				// totalSize is the number of bytes within the test payload
				// NOTE : config.getSize is multiplied by 1000 to get a size in bytes
				long totalSizeBytes = config.getSize() * 1000L;
				
				// With more than one socket, stop all sockets once the transferred bytes exceed the test size
				if(config.getNbSockets() > 1 && totalxSizeBytes > totalSizeBytes) {
					EQLog.i("V3D-EQ-HTTP-SSM", "["+startedAt+
							"] Transfer size reached ("+totalxSizeBytes+")");
					// The size of the file is reached, kill them all
					onSizeReached();
				}
				else
				{
					// Throughput
					Float throughput = FormatUtils.computeBitrateFloat(newBytes, interval);

					// New sample
					// Percent is the total transferred bytes divided by the total size bytes
					
					long percent = (totalxSizeBytes * 100) / totalSizeBytes;
					
					EQHttpRawData httpRawData = new EQHttpRawData();
					httpRawData.setSessionId(currentTime);
					httpRawData.setActivityTime(interval);
					httpRawData.setBytesTransfered(newBytes);
					httpRawData.setInstantThroughput(throughput);
					httpRawData.setActiveSockets(activeCount.get());
	                httpRawData.setDropSockets(droppedCount.get());
	                httpRawData.setFailSockets(failedCount.get());

	                if(config != null)
	                {
	                    httpRawData.setNbSockets(config.getSocket());
	                }
	                
					EQLog.v("V3D-EQ-HTTP-SSM", "["+startedAt+"] Total=" + totalxSizeBytes + " & " + newBytes + " bytes in " + interval + "ms Th=" + throughput + "kbs");

					EQLog.i("V3D-EQ-HTTP-SSM", "Compute percent with transferred "+totalxSizeBytes+" bytes and size "+totalSizeBytes+" bytes -> "+percent+"% "+(int)percent);
					callback.postResult((int)percent, 300, httpRawData);

					if(!testDone)
					{
						// Insert throughput in percentile
						if(throughput != null)
						{
							kpiPart.getPercentile().addPerc(config.getDirection(), throughput);

							/*
							 * Compute/Retrieve percentile
							 */
							synchronized (parts)
							{
								for (EQHttpKpiPart kpiP : parts)
								{
									kpiP.getPercentile().addPerc(config.getDirection(), throughput);
								}
							}
						}
						
						// Keep a track of throughput
						synchronized (throughputs) {
							
							Float th = httpRawData.getInstantThroughput();
							if(th != null)
							{
								throughputs.add(th);
							}
						}
					}
					
					long newTime = System.currentTimeMillis();
					// Check to see if we should reschedule the rawDataScheduler
					
					if(!rawDataScheduler.isShutdown()){
						if(config.getNbSockets() > 1)
						{
							// This keeps the 200 ms period by subtracting the time spent in this
							// iteration. The wait is clamped at 0 when the iteration overran.
							rawDataScheduler.schedule(new RawDataTask(newTime), Math.max(200 - (newTime - currentTime), 0), TimeUnit.MILLISECONDS);
						}
						else
						{
							rawDataScheduler.schedule(new RawDataTask(newTime), Math.max(200 - (newTime - currentTime), 0), TimeUnit.MILLISECONDS);
						}
					}
					else{
						EQLog.d("V3D-EQ-HTTP-SSM", "rawDataScheduler was shutdown when trying to reschedule rawData task");
					}
					
				}
			}
			else
			{
				EQLog.i("V3D-EQ-HTTP-SSM", "[" + startedAt+"] Task finished");
			}
		}
	}

    private void onSizeReached() {

        // The flag is set before stopping, so doneTest can report end id 1.
        sizeReached = true;
        
        for (EQSocketHttpTask t : socketTasks)
        {
            t.stopOnSizeReached();
        }
        
        stopTest("");
    }

    private void resetState() {

        // Counters are replaced rather than reset. testStopped, userStopped and sizeReached are
        // not cleared here.
        totalBytes = 0;
        parts.clear();
        kpiPart = new EQHttpKpiPart();
        connectedCount = new AtomicInteger(0);
        activeCount = new AtomicInteger(0);
        transferredCount = new AtomicInteger(0);
        finishedCount = new AtomicInteger(0);
        failedCount = new AtomicInteger(0);
        droppedCount = new AtomicInteger(0);
        rawDataRunning = false;
        
        testDone = false;
    }
    
    private void stopTest(String cause)
    {
        synchronized (socketTasks)
        {
            EQLog.v("V3D-EQ-HTTP-SSM", "stop("+cause+"), mTestStopped = "+testStopped);
            // Only the first call stops anything. Later calls, from a timeout, size, or user
            // request, just log.
            if(!testStopped) {
                if (kpiPart == null) {
                    kpiPart = new EQHttpKpiPart();
                }
                // An empty or null cause leaves the termination code untouched.
                if (cause != null && !cause.equals("")) {
                    kpiPart.setTerminaisonCode(cause);
                }

                testStopped = true;

                // The samplers are stopped before the tasks are killed, so no sample reads
                // counters of a dying transfer.
                stopRawData();
                stopTimeoutTimer();

                for (EQSocketHttpTask t : socketTasks) {
                    EQLog.v("V3D-EQ-HTTP-SSM", "Going to kill task");
                    synchronized (t) {
                        // This wakes a task that may be waiting on its own monitor for resume, so
                        // kill takes effect.
                        t.notify();
                        t.kill(cause);
                    }
                }
            } else {
                EQLog.i("V3D-EQ-HTTP-SSM", "Test already stopping");
            }
        }
    }

    private void alertSocketFailed(int identifier, EQHttpKpiPart finalKpi)
    {
        EQLog.v("V3D-EQ-HTTP-SSM", "alertSocketFailed("+identifier+", "+failedCount.get()+", "+finalKpi+")");
        
        if(!testStopped)
        {
            // Keep a track of this part for general caracteristics computing
            parts.add(finalKpi);
            
            // Retrieve the number of connected socket
            int currentNbActiveSockets = connectedCount.get();
            
            // Increase the number of failing sockets and compare the failing sockets + connected sockets number
            // to the expected number of sockets
            int failingSockets = failedCount.incrementAndGet();
            
            // The sockets resume once every requested socket has either connected or failed. With
            // 4 requested, 3 connected and 1 failed, the test continues.
            if((currentNbActiveSockets + failingSockets) >= config.getNbSockets())
            {
                EQLog.i("V3D-EQ-HTTP-SSM", "All sockets are connected, resume test");
                
                // If the number of failing sockets is equals to the expected number of sockets then we don't need
                // to wait for the connections, skip them and end the test
                if(failedCount.get() == config.getNbSockets())
                {
                    doneTest();
                }
                else
                {
                    // Continue...
                    for (EQSocketHttpTask t : socketTasks)
                    {
                        t.resume();
    
                        synchronized (t)
                        {
                            t.notify();
                        }
                    }
                }
            }	
        }
        else
        {
            EQLog.d("V3D-EQ-HTTP-SSM", "Test is already done");
            
            // After a stop, a failure counts as a finished socket toward the end condition.
            parts.add(finalKpi);
            if(finishedCount.incrementAndGet() >= connectedCount.get())
            {
                EQLog.i("V3D-EQ-HTTP-SSM", "All socket are finished, test is finished");
                doneTest();
            }
        }
    }
    
    /**
     * Stop the test on user request
     * @param cause termination code
     */
    public void requestStop(String cause)
    {
        userStopped = true;
        // The flag is set before stopping, so doneTest reports end id 5.
        stopTest(cause);
    }
	
	private void alertSocketConnected(int identifier)
	{
		EQLog.v("V3D-EQ-HTTP-SSM", "alertSocketConnected("+connectedCount.get()+")");

		// Increase the number of connected socket and add the number of failing sockets
		int actualActiveSockets = connectedCount.incrementAndGet() + failedCount.get();
		
		if(actualActiveSockets >= config.getNbSockets())
		{
			EQLog.i("V3D-EQ-HTTP-SSM", "All sockets are connected, resume test");
			
			// All sockets are connected (or failed), resume them
			this.kpiPart.setIpServiceAccessA(System.currentTimeMillis() - connectStartTime);
			
			for (EQSocketHttpTask t : socketTasks)
			{
				t.resume();

				synchronized (t)
				{
					t.notify();
				}
			}
		}
	}

	private void alertSocketFinished(int identifier, EQHttpKpiPart finalKpi)
	{
		EQLog.v("V3D-EQ-HTTP-SSM", "alertSocketFinished("+identifier+", "+finishedCount.get()+", "+finalKpi+")");

		parts.add(finalKpi);
		// The test ends when finished sockets reach connected sockets. Finished, aborted and
		// dropped sockets all count.
		if(finishedCount.incrementAndGet() >= connectedCount.get())
		{
			EQLog.i("V3D-EQ-HTTP-SSM", "All socket are finished, test is finished");
			doneTest();
		}	
	}
	
	private void restartTimeout()
	{
		startTimeoutTimer(config.getTimeOut());
	}
	
	private void alertSocketAborted(int identifier, EQHttpKpiPart finalKpi)
	{
		EQLog.v("V3D-EQ-HTTP-SSM", "alertSocketAborted("+identifier+", "+finishedCount.get()+", "+finalKpi+")");
		
		parts.add(finalKpi);
		if(finishedCount.incrementAndGet() >= connectedCount.get())
		{
			EQLog.i("V3D-EQ-HTTP-SSM", "All socket are finished, test is finished");
			doneTest();
		}
	}
	
	private void startTimeoutTimer(int timeout)
	{
		EQLog.v("V3D-EQ-HTTP-SSM", "Start timeout timer");
		
		// Prevent thread to stop timer and start new one at the same time (ie a restartTimeout).
		synchronized (timerLock) {
			
			if(timeoutTimer != null)
			{
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
			timeoutTimer = new Timer("TIMER_SocketManager_StartTimeout_"+System.currentTimeMillis());
			timeoutTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					EQLog.v("V3D-EQ-HTTP-SSM", "Time's up!");
					onTimeout();
				}
			}, timeout*1000);
		}
	}
	
	private void schedulePing(long delay)
	{
		if(!pingScheduler.isShutdown())
		{
			pingScheduler.schedule( new PingTask(), delay, TimeUnit.MILLISECONDS);
		}
	}

	private void alertSocketTransfering(int identifier)
	{
		// Only the first transferring socket re-arms the timeout, records the transfer start and
		// starts sampling and pinging.
		if(activeCount.incrementAndGet() == 1)
		{
			restartTimeout();
			
			transferStartTime = System.currentTimeMillis();
			callback.postResult(0, 200, null);

			// Post transfered step raw data
			scheduleRawData();
		}
		
		EQLog.v("V3D-EQ-HTTP-SSM", "alertSocketTransfering("+activeCount.get()+"), identifier:"+identifier);
	}
	
	private void alertSocketTransferred(int identifier)
	{
		EQLog.v("V3D-EQ-HTTP-SSM", "alertSocketTransferred("+transferredCount.get()+"), identifier:"+identifier);
		// When all connected sockets have transferred, 100 is posted and sampling stops.
		// Completion still waits for the finished callbacks.
		if(transferredCount.incrementAndGet() >= connectedCount.get())
		{
			EQLog.i("V3D-EQ-HTTP-SSM", "All sockets are transferred, test is finished");
			
			// Finish raw data 
			callback.postResult(100, 350, null);
			
			stopRawData();
		}
	}

	/**
	 * Enable or disable latency on HTTP KPI
	 * @param activated true if latency is measured, false otherwise
	 */
	void setLatencyEnabled(boolean activated)
	{
		this.latencyEnabled = activated;
	}
	
	/**
	 * Read the number of bytes transferred
	 * @return Number of bytes transferred for download or upload
	 */
	private long readTransferredBytes()
	{
	    long res = 0;
	    
	    // multi-socket
	    if(config.getNbSockets() > 1)
	    {
	        if(this.config.getDirection() == EQDirection.INCOMING)
	        {
	            res = TrafficStats.getTotalRxBytes();
	        }
	        else
	        {
	            res = DeviceUtils.getUidUploadBytes(android.os.Process.myUid());
	        }
	    }
	    else
	    {
	        // With no task, this returns 0.
	        if(socketTasks.size() > 0)
	        {
	            res = socketTasks.get(0).getTransferredBytes() ;
	        }
	    }
	    
	    return res;
	}

	private void alertSocketDropped(int identifier, EQHttpKpiPart finalKpi) {

		droppedCount.incrementAndGet();
				
		EQLog.v("V3D-EQ-HTTP-SSM", "alertSocketDropped("+identifier+", "+finishedCount.get()+", "+finalKpi+")");
		
		parts.add(finalKpi);
		if(finishedCount.incrementAndGet() >= connectedCount.get())
		{
			EQLog.i("V3D-EQ-HTTP-SSM", "All socket are finished, test is finished");
			doneTest();
		}	
	}

	private void doneTest()
	{
		EQLog.v("V3D-EQ-HTTP-SSM", "doneTest()");
		
		// This always runs, even on a repeated call. testDone below keeps the KPI from being built
		// and posted twice.
		stopRawData();
		
		if(!testDone)
		{
			testDone = true;
			
			// With a single part, volume and transfer time come from the merge of that part.
			// Otherwise they come from sampled bytes and the span from the first transfer to the
			// last sample.
			if(parts.size() == 1)
			{
				this.kpiPart.setSample(200);
			}
			else
			{
				// Set A Volume
				this.kpiPart.setVolume(totalBytes);
				// Set the HTTP code sample
				this.kpiPart.setSample(200);
				// Set B Duration
                kpiPart.setTransferTimeB(lastSampleTime - transferStartTime);
			}
			
			this.kpiPart.setAbstractSize(config.getSize());
			
			this.kpiPart.merge(parts);
			
			stopTimeoutTimer();
			
			EQLog.i("V3D-EQ-HTTP-SSM", "populateFromKpiPart: "+kpiPart);
			EQLog.i("V3D-EQ-HTTP-SSM", "Socket finished: "+finishedCount.get());
			EQLog.i("V3D-EQ-HTTP-SSM", "Socket failed: "+failedCount.get());
			EQLog.i("V3D-EQ-HTTP-SSM", "Socket dropped: "+droppedCount.get());
			EQLog.i("V3D-EQ-HTTP-SSM", "Socket actives: "+activeCount.get());
			
		
	        // End ids are chosen by precedence: user stop, then timeout with active sockets and
	        // type 0, then size reached, then any volume with fewer failures than sockets, and
	        // finally 2.
	        if(userStopped)
	        {
	            this.kpiPart.setEndId(5);
	        }
			else if ( (timeoutReached && config.getType() == 0) && activeCount.get() > 0)
			{
				// Set end to time out if sockets remain active while the timeout is reached
				this.kpiPart.setEndId(4);
			}
			else if (sizeReached)
			{
				this.kpiPart.setEndId(1);
			}
			else if (failedCount.get() != config.getNbSockets() && activeCount.get() != 0 && kpiPart.getVolume() != null && kpiPart.getVolume() != 0)
			{
				// If the number of failed socket is less than the number of socket, at least one socket is active
				// and the volume is not zero, consider the end as OK (or dropped if all sockets were dropped)
                if(droppedCount.get() == config.getNbSockets())
                {
                    this.kpiPart.setEndId(3);
                }
                else
                {
                    this.kpiPart.setEndId(1);
                }
			}
			else
			{
	            this.kpiPart.setEndId(2);
			}
			
			// Set the URL
			this.kpiPart.setUrl(config.getUrl());
			// Set the configuration timeout
			this.kpiPart.setTimeout(config.getTimeOut());
			// Set the direction
			this.kpiPart.setDirection(config.getDirection().getDataKey());
			
			// Set the type
			if(config.getType() != 1)
			{
			    kpiPart.setType(1);
			}
			else
			{
			    kpiPart.setType(2);
			}
			
			this.kpiPart.setRttSize(null);
			this.kpiPart.setRttType(1);
			
			// Set number of sockets requested
			this.kpiPart.setNbSockets(config.getNbSockets());
			
			// Number of active sockets
			this.kpiPart.setNbActiveSockets(activeCount.get());
			
	        // Number of dropped sockets
	        this.kpiPart.setNbDropSockets(droppedCount.get());
	        
			// Number of failed sockets
			this.kpiPart.setNbFailSockets(failedCount.get());
			
			// Number of inactive sockets, ie requested sockets - active sockets.
			this.kpiPart.setNbInactiveSockets(config.getNbSockets() - activeCount.get());
			
			// Compute latencies
			synchronized (latencies) {
				
				// With 3 or fewer samples, min, max and average latency stay unset.
				if(latencies.size() > 3)
				{
					kpiPart.setMinLatency(Collections.min(latencies));
					kpiPart.setMaxLatency(Collections.max(latencies));
					kpiPart.setAvgLatency((long)ListStatsUtils.average(latencies));
				}
			}	

			// Compute Th
			synchronized (throughputs) {
				// With 3 or fewer samples, min and max throughput stay unset.
				if(throughputs.size() > 3)
				{
					kpiPart.setMinTh(Collections.min(throughputs));
					kpiPart.setMaxTh(Collections.max(throughputs));
				}
			}
			
			// Compute average Th
			if(parts.size() == 1)
			{
				this.kpiPart.setAvgThA((float)FormatUtils.computeBitrateDouble(kpiPart.getVolume(), kpiPart.getTransferTime ()));
			}
			else
			{
				this.kpiPart.setAvgThA((float)FormatUtils.computeBitrateDouble(kpiPart.getVolume(), kpiPart.getTransferTimeB()));
			}
			this.kpiPart.setAvgThB((float)FormatUtils.computeBitrateDouble(kpiPart.getVolume(), kpiPart.getTransferTimeB()));
		
			this.kpiPart.setSessionTime(System.currentTimeMillis() - startTime);
			
			// Call callback
			callback.postKpiPart(kpiPart);
		}
		else
		{
			EQLog.i("V3D-EQ-HTTP-SSM", "Test is already done");
		}
	}
}
