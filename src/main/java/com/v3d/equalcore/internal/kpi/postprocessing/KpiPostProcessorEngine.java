package com.v3d.equalcore.internal.kpi.postprocessing;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.base.ScoringKpi;
import com.v3d.equalcore.internal.kpi.base.ShooterKpi;
import com.v3d.equalcore.internal.kpi.proto.adapter.KpiPojoAdapterFactory;
import com.v3d.equalcore.internal.kpi.proto.adapter.base.ScoringKpiPojoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.base.ShooterKpiPojoAdapter;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.postprocessingkpi.proto.model.PostProcessingTracker;

import fr.v3d.model.proto.Int32Value;
import fr.v3d.model.proto.Kpi;
import fr.v3d.model.proto.Mscore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * This class represents an engine to make the link of input and output between the produced Kpi and the POST PROCESSORS
 */
public class KpiPostProcessorEngine
{
    private static final String TAG = "V3D-KPI-POSTPROCESSING";

    /**
     * Guards incrementing and saving a tracker. It is taken while KpiPostProcessor's lock is held
     * during update, so it must not be held while acquiring that lock.
     */
    private static final Object LOCK = new Object();

    /**
     * The internal thread executor
     */
    @NonNull
    private final ThreadPoolExecutor mThreadPoolExecutor;

    /**
     * The application Context
     */
    @NonNull
    private final Context mContext;


    @Nullable
    private KpiAnonymousFilter mKpiAnonymousFilter;

    /**
     * The internal registry of managers
     */
    @NonNull
    private final ManagerRegistry mManagerRegistry;

    /**
     * The callback given to the Post Processors to call when a step or the result is ready
     */
    @NonNull
    private KpiPostProcessorCallback mKpiPostProcessorCallback = new KpiPostProcessorCallback()
    {

        @Override
        public void onPostProcessSucceeded(@NonNull List<KpiPostProcessorResult> listOfKpisPostProcessed)
        {
            EQLog.i(TAG, "onPostProcessSucceeded : " + listOfKpisPostProcessed);

            List<KpiPostProcessingTrackerFile> dispatchedTrackers = new ArrayList<KpiPostProcessingTrackerFile>();
            //We could now fill the related tracker file
            for (KpiPostProcessorResult kpiPostProcessorResult : listOfKpisPostProcessed)
            {
                // The kpi is read again from the tracker, so the check below sees any update the
                // processors wrote. If shouldRun still holds, the tracker file is kept for a later
                // run.
                Kpi kpi = kpiPostProcessorResult.getKpiPostProcessingTrackerFile().getPostProcessingTracker().kpi;

                KpiPostProcessingTrackerFile kpiPostProcessorTracker = kpiPostProcessorResult.getKpiPostProcessingTrackerFile();
                KpiPostProcessorConfiguration kpiPostProcessorConfiguration = kpiPostProcessorResult.getKpiPostProcessorConfiguration();

                if (!kpiPostProcessorConfiguration.shouldRun(kpi))
                {
                    //It means that we could go to send the kpi to spooler (Kpi is valid or max attempts reached)
                    if (hasExceededMaxRetries(kpiPostProcessorConfiguration))
                    {
                        // Passing null leaves the kpi as it is. The tracker is then sent and its
                        // file removed.
                        kpiPostProcessorConfiguration.updateKpi(kpiPostProcessorTracker, null);
                    }

                    // The kpi is sent once, when no configuration of its tracker needs to run again
                    if (!dispatchedTrackers.contains(kpiPostProcessorTracker) && !shouldAnyRun(kpiPostProcessorTracker))
                    {
                        dispatchedTrackers.add(kpiPostProcessorTracker);
                        sendKpiToSpooler(kpiPostProcessorTracker);
                        deleteTrackerFile(kpiPostProcessorTracker.getFile());
                    }
                }
            }
        }

        @Override
        public void onPostProcessMaxAttemptsExceeded(@NonNull KpiPostProcessingTrackerFile kpiPostProcessorTracker)
        {
            EQLog.v(TAG, "Max attempts reached, delete tracker file");
            sendKpiToSpooler(kpiPostProcessorTracker);
            deleteTrackerFile(kpiPostProcessorTracker.getFile());
        }

        @Override
        public void onPostProcessStepCompleted(@NonNull KpiPostProcessingTrackerFile kpiPostProcessorTracker, @NonNull KpiPostProcessorConfiguration kpiPostProcessorConfiguration, @NonNull KpiPostProcessor kpiPostProcessor)
        {

            EQLog.i(TAG, "Did complete " + kpiPostProcessorConfiguration);
            //A lock is set on updating the postTracker tracker

            synchronized (LOCK)
            {
                // Every completed step counts as one attempt, and the tracker is written at once
                // so the retry count survives a restart.
                kpiPostProcessorTracker.incrementRetry(kpiPostProcessorConfiguration);
                saveFollowUp(kpiPostProcessorTracker);
            }

        }

    };

    /**
     * The futures of the tasks currently launched
     */
    private List<Future<KpiPostProcessorResult>> mFutures;

    /**
     * Guards mFutures between run and interrupt
     */
    private final Object mFuturesLock = new Object();

    public KpiPostProcessorEngine(@NonNull ThreadPoolExecutor threadPoolExecutor, @NonNull Context context, @Nullable KpiAnonymousFilter kpiAnonymousFilter, @NonNull final ManagerRegistry managerRegistry)
    {
        mThreadPoolExecutor = threadPoolExecutor;
        mContext = context;
        mKpiAnonymousFilter = kpiAnonymousFilter;
        mManagerRegistry = managerRegistry;
    }

    /**
     * Delete the Tracker file
     */
    private void deleteTrackerFile(@NonNull File file)
    {
        EQLog.v(TAG, "Will delete Tracker File : " + file);

        // If the file cannot be deleted now, it is scheduled for deletion when the JVM exits.
        if (!file.delete())
        {
            EQLog.w(TAG, "Failed to delete file");

            file.deleteOnExit();
        }
    }

    /**
     * Send the Kpi to the spooler
     */
    private void sendKpiToSpooler(@NonNull KpiPostProcessingTrackerFile kpiPostProcessorTracker)
    {
        EQLog.d(TAG, "No more post processing task to execute");

        //Retrieve the kpi from the tracker
        Kpi kpiOut = kpiPostProcessorTracker.getPostProcessingTracker().kpi;
        // The stored id, when present, is handed to the adapters so the rebuilt kpi keeps it.
        // Nothing is sent when the tracker holds no kpi.
        Integer storageId = null;

        if (kpiPostProcessorTracker.getPostProcessingTracker().storage_id != null)
        {
            storageId = kpiPostProcessorTracker.getPostProcessingTracker().storage_id.value;
        }

        //Send the kpi to the spooler
        if (kpiOut != null)
        {

            String kpiType = kpiOut.kpi_type;
            Mscore mscore = kpiOut.mscore;

            Bundle extras = new Bundle();
            extras.putSerializable("isResult", Boolean.TRUE);
            extras.putSerializable("isSpoolerEnabled", Boolean.TRUE);

            // With an mscore, only kpi types whose kpi_type contains the SCORING or SHOOTER name
            // are dispatched. Any other type is not sent.
            if (mscore != null)
            {
                if (kpiType.contains(EQService.SCORING.name()))
                {

                    /** Dispatch the kpi to spooler**/
                    //Convert back the proto buffer to pojo to save it into the database and get the generated identifier
                    ScoringKpi kpi = new ScoringKpiPojoAdapter().generateKpiFromProtocolBuffer(kpiOut, storageId);

                    PostProcessingTracker postProcessingTracker = kpiPostProcessorTracker.getPostProcessingTracker().newBuilder()
                            .storage_id(new Int32Value.Builder()
                                    .value(kpi.getId())
                                    .build())
                            .build();

                    // Finalize task
                    KpiDispatcher.finalizeTask(new ResultEnvelope(kpi, extras), mManagerRegistry);
                }
                else if (kpiType.contains(EQService.SHOOTER.name()))
                {

                    /** Dispatch the kpi to spooler**/
                    //Convert back the proto buffer to pojo to save it into the database and get the generated identifier
                    ShooterKpi kpi = new ShooterKpiPojoAdapter().generateKpiFromProtocolBuffer(kpiOut, storageId);

                    PostProcessingTracker postProcessingTracker = kpiPostProcessorTracker.getPostProcessingTracker().newBuilder()
                            .storage_id(new Int32Value.Builder()
                                    .value(kpi.getId())
                                    .build())
                            .build();

                    // Finalize task
                    KpiDispatcher.finalizeTask(new ResultEnvelope(kpi, extras), mManagerRegistry);
                }
            }
            else
            {
                // Without an mscore, the kpi is dispatched only if a storage id was recorded.
                // Otherwise nothing is sent.
                if (kpiPostProcessorTracker.getPostProcessingTracker().storage_id != null)
                {
                    /** Dispatch the kpi to spooler**/
                    //Convert back the proto buffer to pojo to save it into the database and get the generated identifier
                    EQKpiBase kpi = (EQKpiBase) KpiPojoAdapterFactory.getInstance().generateKpiFromProtocolBuffer(kpiOut, kpiPostProcessorTracker.getPostProcessingTracker().storage_id.value);

                    PostProcessingTracker postProcessingTracker = kpiPostProcessorTracker.getPostProcessingTracker().newBuilder()
                            .storage_id(new Int32Value.Builder()
                                    .value((kpi.getId()))
                                    .build())
                            .build();

                    // Finalize task
                    KpiDispatcher.finalizeTask(new ResultEnvelope(kpi, extras), mManagerRegistry);
                }

            }
        }
    }

    /**
     * Whether any configuration of the tracker still needs to run on its kpi. Every configuration
     * is asked, since each shouldRun logs its state.
     */
    private static boolean shouldAnyRun(@NonNull KpiPostProcessingTrackerFile kpiPostProcessingTracker)
    {
        boolean shouldAnyRun = false;
        for (KpiPostProcessorConfiguration kpiPostProcessorConfiguration : kpiPostProcessingTracker.getKpiPostProcessorConfigurations())
        {
            shouldAnyRun |= kpiPostProcessorConfiguration.shouldRun(kpiPostProcessingTracker.getPostProcessingTracker().kpi);
        }
        return shouldAnyRun;
    }

    /**
     * Compute the global estimated timeout from all the post-processors configuration
     */
    int getSumOfTimeoutsValueFromProcessorsConfigurations(@NonNull List<KpiPostProcessorConfiguration<? extends KpiPostProcessor<?, ?>>> kpiPostProcessorConfigurations)
    {
        // This is the total budget for invokeAll: each configuration's timeout plus one extra
        // default. For example, two configurations at 5000 ms give 5000 + 5000 + 5000 = 15000 ms,
        // and an empty list gives 5000 ms.
        int timeOutMillis = 0;
        for (KpiPostProcessorConfiguration kpiPostProcessorConfiguration : kpiPostProcessorConfigurations)
        {
            timeOutMillis += kpiPostProcessorConfiguration.getTimeOutMillis();
        }

        return timeOutMillis + KpiPostProcessorConfiguration.POST_PROCESSING_GLOBAL_TIMEOUT_MILLIS;
    }

    /**
     * Call {@link KpiPostProcessorConfiguration#hasExceededMaxRetries()}
     */
    boolean hasExceededMaxRetries(@NonNull KpiPostProcessorConfiguration<?> kpiPostProcessorConfiguration)
    {
        return kpiPostProcessorConfiguration.hasExceededMaxRetries();
    }

    public void interrupt()
    {
        // Only the futures of the latest run are cancelled. cancel(true) also interrupts tasks
        // that are still running.
        EQLog.w(TAG, "Will Interrupt post processing tasks...");
        synchronized (mFuturesLock)
        {
            if (mFutures != null)
            {
                for (Future<KpiPostProcessorResult> future : mFutures)
                {
                    future.cancel(true);
                }
            }
        }
    }

    /**
     * Start to call the list of configurations in order to post process the kpi
     *
     * @return true if at least one post processing task was started
     */
    public synchronized boolean run(@NonNull final KpiPostProcessingTrackerFile kpiPostProcessingTracker)
    {

        // The method is synchronized, so this engine processes one tracker at a time and mFutures
        // always belongs to the current run.
        EQLog.i(TAG, "Did call run for file " + kpiPostProcessingTracker.getFile().getName());
        EQLog.i(TAG, "With Kpi in it :" + kpiPostProcessingTracker.getPostProcessingTracker().kpi);

        boolean didProcessedKpi = false;

        //First build a list of callable in order to invoke them all
        List<Callable<KpiPostProcessorResult>> callables = new ArrayList<Callable<KpiPostProcessorResult>>();

        //At the end of the post processing, the results will be here
        List<KpiPostProcessorResult> listOfKpisPostProcessed = new ArrayList<KpiPostProcessorResult>();

        List<KpiPostProcessorConfiguration<? extends KpiPostProcessor<?, ?>>> kpiPostProcessorConfigurations = kpiPostProcessingTracker.getKpiPostProcessorConfigurations();


        final int timeOutGlobal = getSumOfTimeoutsValueFromProcessorsConfigurations(kpiPostProcessorConfigurations);

        boolean shouldAnyRun = shouldAnyRun(kpiPostProcessingTracker);
        boolean isKpiFinalized = false;


        for (KpiPostProcessorConfiguration kpiPostProcessorConfiguration : kpiPostProcessorConfigurations)
        {

            Kpi kpi = kpiPostProcessingTracker.getPostProcessingTracker().kpi;

            EQLog.v(TAG, "Found Kpi to post process : " + kpi);

            // The processor is created before shouldRun is checked, so it is built even for a
            // configuration that is skipped.
            KpiPostProcessor kpiPostProcessor = kpiPostProcessorConfiguration.getPostProcessor(mContext, kpiPostProcessingTracker, mKpiPostProcessorCallback, mKpiAnonymousFilter);

            //Add POST PROCESSING task to the list if it should be run
            if (kpiPostProcessorConfiguration.shouldRun(kpi))
            {
                //Add the callable to the list
                callables.add(kpiPostProcessor.getCallable());
                didProcessedKpi = true;
            }
            else
            {
                //Handle max retries here
                if (hasExceededMaxRetries(kpiPostProcessorConfiguration))
                {
                    // Rewrites the tracker with its current kpi. The callback then sends it and
                    // deletes the tracker file.
                    kpiPostProcessorConfiguration.updateKpi(kpiPostProcessingTracker, kpiPostProcessingTracker.getPostProcessingTracker().kpi);//Finalize the update of the Kpi
                    if (!shouldAnyRun && !isKpiFinalized)
                    {
                        isKpiFinalized = true;
                        mKpiPostProcessorCallback.onPostProcessMaxAttemptsExceeded(kpiPostProcessingTracker);
                    }
                }
                else if (!shouldAnyRun && !isKpiFinalized)
                {//Nothing to post process, send the kpi to spooler
                    isKpiFinalized = true;
                    // Nothing is left to do for any configuration, so the kpi is sent and the
                    // tracker file removed.
                    sendKpiToSpooler(kpiPostProcessingTracker);
                    deleteTrackerFile(kpiPostProcessingTracker.getFile());
                }
            }
        }

        try
        {
            //IF it exists at least one  POST PROCESSING task to call
            if (callables.size() > 0)
            {
                EQLog.v(TAG, "Found " + callables.size() + " Kpis to  post process : ");

                // Waits until all tasks finish or the global timeout passes. Tasks still running
                // at that point are cancelled, so every future is done afterwards.
                final long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeOutGlobal);
                List<Future<KpiPostProcessorResult>> futures = new ArrayList<Future<KpiPostProcessorResult>>();
                synchronized (mFuturesLock)
                {
                    mFutures = futures;
                    for (Callable<KpiPostProcessorResult> callable : callables)
                    {
                        futures.add(mThreadPoolExecutor.submit(callable));
                    }
                }
                try
                {
                    for (Future<KpiPostProcessorResult> future : futures)
                    {
                        try
                        {
                            future.get(Math.max(0L, deadline - System.nanoTime()), TimeUnit.NANOSECONDS);
                        }
                        catch (ExecutionException | CancellationException ignored)
                        {
                            // The outcome is read below
                        }
                        catch (TimeoutException timeoutException)
                        {
                            break;
                        }
                    }
                }
                finally
                {
                    for (Future<KpiPostProcessorResult> future : futures)
                    {
                        future.cancel(true);
                    }
                }
                EQLog.v(TAG, "InvokeAll exited");

                if (mFutures.size() > 0)
                {
                    for (Future f : mFutures)
                    {
                        // Cancelled futures, from the timeout or from interrupt(), are skipped.
                        // The others are done, so get returns at once or throws
                        // ExecutionException, which ends the loop.
                        EQLog.v(TAG, "Task is done: " + f.isDone() + " / canceled: " + f.isCancelled());


                        //Check if the thread has not been interrupted and forced to be canceled
                        if (!f.isCancelled())
                        {
                            // get result
                            // (Note: it could be canceled by a caller or by a timeout)
                            KpiPostProcessorResult threadResult = (KpiPostProcessorResult) f.get(500, TimeUnit.MILLISECONDS);
                            listOfKpisPostProcessed.add(threadResult);
                        }
                    }

                    // Called even when some tasks were skipped, with whatever results were
                    // gathered.
                    mKpiPostProcessorCallback.onPostProcessSucceeded(listOfKpisPostProcessed);
                }
            }
        }
        catch (InterruptedException | ExecutionException | TimeoutException | CancellationException e)
        {
            EQLog.w(TAG, "Exception while waiting for result : " + e);

            // Any failure stops collecting, but the results gathered so far are still handed on.
            mKpiPostProcessorCallback.onPostProcessSucceeded(listOfKpisPostProcessed);
        }

        // True as soon as one task was queued, whatever its outcome.
        return didProcessedKpi;
    }

    /**
     * Write the tracker to its file
     */
    public void saveFollowUp(@NonNull KpiPostProcessingTrackerFile kpiPostProcessingTracker)
    {
        EQLog.v(TAG, "saveFollowUp() : " + kpiPostProcessingTracker.getKpiPostProcessorConfigurations());
        FileOutputStream fileOutputStream;
        try
        {
            EQLog.v(TAG, "Will write to file : " + kpiPostProcessingTracker.getFile());

            // FileOutputStream truncates the file, so each save rewrites the whole encoded
            // tracker. Failures to open the file are logged, not thrown.
            fileOutputStream = new FileOutputStream(kpiPostProcessingTracker.getFile());
            saveFollowUp(fileOutputStream, kpiPostProcessingTracker.getPostProcessingTracker());
        }
        catch (FileNotFoundException e)
        {
            EQLog.w(TAG, e.getMessage());
        }
    }

    /**
     * Takes ownership of the stream and always closes it. Write and close failures are only
     * logged.
     */
    void saveFollowUp(@NonNull FileOutputStream fileOutputStream, @NonNull PostProcessingTracker postProcessingTracker)
    {
        try
        {
            EQLog.v(TAG, "Will write tracker file with Kpi : "+postProcessingTracker.kpi);
            fileOutputStream.write(PostProcessingTracker.ADAPTER.encode(postProcessingTracker));
        }
        catch (IOException e)
        {
            EQLog.w(TAG, e.getMessage());
        }
        finally
        {
            try
            {
                fileOutputStream.close();
            }
            catch (IOException e)
            {
                EQLog.w(TAG, e.getMessage());
            }
        }
    }

    /**
     * Test constructor that lets the step callback be replaced.
     */
    @VisibleForTesting
    KpiPostProcessorEngine(@NonNull ThreadPoolExecutor threadPoolExecutor, @NonNull Context context, @Nullable KpiAnonymousFilter kpiAnonymousFilter, @NonNull KpiPostProcessorCallback kpiPostProcessorCallback, @NonNull final ManagerRegistry managerRegistry)
    {
        mThreadPoolExecutor = threadPoolExecutor;
        mContext = context;
        mKpiAnonymousFilter = kpiAnonymousFilter;
        mKpiPostProcessorCallback = kpiPostProcessorCallback;
        mManagerRegistry = managerRegistry;
    }
}
