package com.v3d.equalcore.internal.scenario;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.location.LocationInformation;
import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.location.client.LocationRequest;
import com.v3d.android.library.location.gls.activity.ActivityInformation;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.configuration.model.scenario.RandomTimerConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.ScenarioConfig2;
import com.v3d.equalcore.internal.configuration.model.scenario.StepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.PauseStepConfig;
import com.v3d.equalcore.internal.enums.EQServiceFactory;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.EQPingKpi;
import com.v3d.equalcore.internal.kpi.base.EQWebKpi;
import com.v3d.equalcore.internal.kpi.part.EQActivityKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.mapping.activity.ActivityMapper;
import com.v3d.equalcore.internal.provider.mapping.location.GpsKpiMapper;
import com.v3d.equalcore.internal.provider.mapping.location.GpsRequestHelper;
import com.v3d.equalcore.internal.scenario.schedule.DelayCalculator;
import com.v3d.equalcore.internal.scenario.state.ScenarioState;
import com.v3d.equalcore.internal.scenario.state.storage.StateStore;
import com.v3d.equalcore.internal.scheduling.TaskScheduler;
import com.v3d.equalcore.internal.survey.service.EQSurveyImpl;
import com.v3d.equalcore.internal.survey.service.EQSurveyImplManager;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.task.ScheduleCriteria;
import com.v3d.equalcore.internal.utils.StringUtils2;
import com.v3d.equalcore.internal.utils.WeakReferenceHandler;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * Scenario whose steps are processed in a dedicated thread. <br/>
 * All logic related to scenario status is handled here.
 * 
 * 
 */
public class Scenario
{
   /**
    * TAG of class
    */
   private static final String TAG = "V3D-EQ-SCENARIO";

   /**
    * Enumeration of possible scenario status possible by a call of getStatus().
    */
   public enum EQScenarioStatus
   {
      /**
       * Scenario is not yet started
       */
      UNDEFINED,
      /**
       * Scenario is currently running.
       */
      RUNNING,
      /**
       * Scenario has finished without errors.
       */
      SUCCESS,
      /**
       * Scenario could not be started.
       */
      FAILURE,
      /**
       * Scenario has been aborted, stopped.
       */
      ABORTED,
      /**
       * The duration timer has expired.
       */
      TIMEREACH
   }

   /**
    * Thread
    */
   public class ScenarioThread extends Thread
   {
      /**
       * Mode
       */
      private EQServiceMode mode;
      /**
       * Listener
       */
      private StepCallback listener;
      /**
       * Index of current iteration 1 --> N<br/>
       */
      private int iteration = 1;
      /**
       * Index of current step 0 --> N-1
       */
      private int stepIndex = 0;
      /**
       * Id of the current scenario
       */
      private long scenarioId = -1L;
      /**
       * Number of retries of the current step
       */
      private int retryCount;
      /**
       * Error code of that scenario
       */
      private int errorCode = 0;
      /**
       * Timestamp of the execution of the start of the  current step
       */
      private long lastStepTime = System.currentTimeMillis();
      /**
       * Timeout of the current step
       */
      private long timeout;

      /**
       * Handler that will process step
       */
      private final StepHandler handler;

      /**
       * Location client
       */
      @NonNull
      private final LocationClient locationClient = providerFactory.startInternal().getLocationClient();

      /**
       * Indicate if the pause steps are adapted to the time spent by the previous step
       */
      private final boolean adaptive;

      /**
       * Constructor
       * @param context Context
       */
      public ScenarioThread(Context context, boolean adaptive)
      {
         // Step messages are handled on the supplied looper, not on this thread.
         handler = new StepHandler(context, this, Scenario.this, looper);
         this.adaptive = adaptive;
      }

      @Override
      public void run()
      {
         EQLog.v(TAG, "run()");

         // Fire start callback
         fireStartedCallback();

         // Load saved state
         ScenarioState savedState = repository.loadState(mConfig.getIndex());
         // The iteration, step and retry position come from persisted state, so a restarted
         // process continues where the previous one stopped.
         scenarioId = savedState.getScenarioId();
         iteration = savedState.getIterationIndex();
         stepIndex = savedState.getStepIndex();
         retryCount = savedState.getRetry();

         EQLog.i(TAG, "current iteration: " + iteration);
         EQLog.i(TAG, "current step: " + stepIndex);

         // Process next execution delay if random or planning
         long nextLaunch = savedState.getNextLaunch();
         // A saved identifier of -1 is treated as a first launch, which DelayCalculator may handle
         // differently.
         boolean firstLaunch = savedState.getIdentifier() == -1;

         boolean isActiveNow = timeCalculator.isRandomAllowed(firstLaunch);

         // A saved nextLaunch of -1 means none is stored. The first launch is deferred when a
         // stored launch time is still in the future or the random timer is active. When the
         // random timer is active, the stored time is replaced by a fresh random delay. Otherwise
         // execution resumes immediately at the saved step.
         if ((nextLaunch != -1 && nextLaunch >= System.currentTimeMillis()) || isActiveNow )
         {
            if (isActiveNow)
            {
               nextLaunch = System.currentTimeMillis() + timeCalculator.getDelay(firstLaunch);
            }

            EQLog.v(TAG, "First delay");

            saveNextStepInformation(nextLaunch);

            if (stepCallback != null)
            {
               stepCallback.submit(null, createScheduleCriteria(nextLaunch));
            } 
         }
         else
         {
            scheduleNext();
         }
      }

      /**
       * Computes the next pause with the adaptive timer algorithm based on last speed,
       * and programs the next step execution.
       */
      private void startAdaptivePause(long gpsDuration)
      {
         EQLog.v(TAG, "startAdaptiveTimerPauseStep");

         long timerValue = timeCalculator.getDelayForRate(lastGpsSpeed);
         long gpsDurationSeconds = gpsDuration;

         EQLog.d(TAG, "Calculated adaptive timer = " + timerValue);
         EQLog.d(TAG, "Gps Collection delta = " + gpsDurationSeconds);

         timerValue = timerValue - gpsDurationSeconds;

         // A collection that took longer than the computed timer is clamped to zero, so the saved
         // launch is never earlier than now.
         if (timerValue < 0)
         {
            timerValue = 0;
         }

         EQLog.v(TAG, "adaptive timer with " + timerValue + " seconds, Last GPS speed:" + lastGpsSpeed);

         // Set the step to a pause step of lastAdaptivePauseValue seconds.
         long savedLaunch = timerValue + System.currentTimeMillis();
         // ++iteration updates the field as well as the saved state, which records step 0 of the
         // next iteration at the computed launch time.
         saveScenarioInformation(mConfig.getIndex(), 0, ++iteration, scenarioId, savedLaunch, retryCount);

         if (stepCallback != null)
         {
            stepCallback.submit(null, createScheduleCriteria(savedLaunch));
         }
      }

      /**
       * Process the current step without delay
       */
      private void fireStartedCallback()
      {
         EQLog.d(TAG, "fireScenarioStartedCallback()");
         if (listener != null)
         {
            listener.onStepStopped();
         }
      }

      private void scheduleNext()
      {
         processStep(-1);
      }

      public boolean isAdaptive()
      {
         return adaptive;
      }

      private void processStep(long finalDelay)
      {
         ArrayList<StepConfig> steps = mConfig.getSteps();
         int nbSteps = steps.size();
         
         // Status is checked before every step. stopScenario and reachTimeout only change status
         // and cancel the running executor from another thread, so the step chain actually ends
         // here or in manageIteration.
         if(EQScenarioStatus.ABORTED.equals(status))
         {
        	fireAbortedCallback();
         }
         else if(EQScenarioStatus.TIMEREACH.equals(status))
         {
        	fireSessionTimeReachCallback();
         }
         else
         {
            // Manage step execution
            currentExecutor = null;
            // True once stepIndex reaches the step count, i.e. the iteration has ended. SSM
            // schedules the next iteration, either through the adaptive GPS pause or a configured
            // pause. Other modes report completion and continue immediately.
            if (stepIndex + 1> nbSteps)
            {
                if (serviceMode == EQServiceMode.SSM)
                {
                    // With adaptive timer, the next pause depends on the speed collected by GPS.
                    if(mConfig.getAdaptiveTimer().isEnabled())
                    {
                        // The request time is recorded so onGpsCollected can measure how long
                        // collection took and deduct it from the adaptive pause.
                        gpsRequestTime = System.currentTimeMillis();

                        int last_step = nbSteps - 1;
                        // GPS settings come from the last step's configuration. This relies on
                        // start refusing an empty step list.
                        StepConfig gpsStep = steps.get(last_step);
                        final EQPingKpi ping = new EQPingKpi(serviceMode);
                        final LocationRequest gpsRequest = GpsRequestHelper.createRequest(locationClient, gpsStep.getGps(), looper, new LocationRequest.Callback()
                        {
                           @Override
                           public void onNewActivityInformation(@NonNull ActivityInformation activityInfos)
                           {
                              super.onNewActivityInformation(activityInfos);
                              // Only parts already present on the KPI are filled; a null part
                              // leaves the update unused.
                              EQActivityKpiPart part = ping.getActivity();
                              if(part != null)
                              {
                                 ping.setActivity(activityInfoMerger.populate(part, activityInfos));
                              }
                           }

                           @Override
                           public void onNewLocationInformation(@Nullable LocationInformation oldPosition, @Nullable LocationInformation newPosition)
                           {
                              EQGpsKpiPart part = ping.getGpsInfos();
                              if(part != null)
                              {
                                 ping.setGpsInfos(gpsInfoMerger.fillGpsPart(part, newPosition));
                              }
                           }

                           @Override
                           public void onRequestFinished(@NonNull LocationRequest request, @Nullable LocationInformation gpsError, @Nullable ActivityInformation activityError)
                           {
                              // This fires whether or not collection failed. Without a speed,
                              // onGpsCollected falls back to 0.
                              onGpsCollected(ping);
                           }
                        });
                        locationClient.addRequest(gpsRequest);
                    }
                    else
                    {
                        // With a null step, getPauseDelay gives the pause between iterations. A
                        // positive pause persists step 0 of the next iteration and hands it to the
                        // scheduler. Zero or less continues at once through manageIteration, which
                        // does its own iteration increment.
                        final long duration = timeCalculator.getPauseDelay(null);

                        if (duration > 0)
                        {
                           long savedLaunch = System.currentTimeMillis() + duration;
                           saveScenarioInformation(mConfig.getIndex(), 0, ++iteration, scenarioId, savedLaunch, retryCount);

                           if (stepCallback != null)
                           {
                              stepCallback.submit(null, createScheduleCriteria(savedLaunch));
                           }
                        }
                        else
                        {
                           manageIteration(-1);
                        }
                    }
                }
                else
                {
                   fireIterationCompleteCallback(iteration);

                   // We jump directly to next iteration.
                   manageIteration(finalDelay);
                }
            }
            else
            {
               EQLog.d(TAG, "ManageStep( Index: " + stepIndex + "/" + nbSteps + ", Iteration :" + iteration + "/" + mConfig.getIteration() + ", " + finalDelay + ")");

               // Execute the step
               executeStep(steps.get(stepIndex), finalDelay);
            }
         }
      }

      /**
       * No exact start time is required, and the scenario's network requirement is passed to the
       * scheduler.
       */
      private ScheduleCriteria createScheduleCriteria(long savedLaunch)
      {
         // Create the schedule criteria, setting the minimal network
         // type
         Date startDate = new Date(savedLaunch);
         EQLog.i(TAG, "Chained test " + mConfig.getIndex() + " step schedule at " + startDate);

         ScheduleCriteria nextEndDate = new ScheduleCriteria();
         nextEndDate.setStartTimestamp(savedLaunch);
         nextEndDate.setIsExactTimeRequired(false);
         nextEndDate.setRequiredNetworkType(mConfig.getNetworkRequirement());
         return nextEndDate;
      }

      /**
       * Check if we can launch other iteration and launch it if it's possible
       */
      private void manageIteration(long delta)
      {
         EQLog.d(TAG, "manageIteration(" + iteration + " / " + mConfig.getIteration() + ")");
         
         if(EQScenarioStatus.ABORTED.equals(status))
         {
        	fireAbortedCallback();
         }
         else if(EQScenarioStatus.TIMEREACH.equals(status))
         {
        	fireSessionTimeReachCallback();
         }
         else
         {
            // Move to next iteration
            stepIndex = 0;
            ++iteration;

            // End of scenario
            if (mConfig.getIteration() > 0 && iteration > mConfig.getIteration())
            {
               // We finish the scenario
               status = EQScenarioStatus.SUCCESS;

               EQLog.d(TAG, "manageIteration() Scenario is finished");

               fireCompleteCallback();

               // Next launch is set to MAX_LONG so that no step is executed anymore.
               if (serviceMode == EQServiceMode.SSM)
               {
                  // The iteration is raised once more before saving, together with the MAX_VALUE
                  // launch time.
                  saveScenarioInformation(mConfig.getIndex(), 0, ++iteration, scenarioId, Long.MAX_VALUE, retryCount);

                  if (stepCallback != null)
                  {
                     stepCallback.submitWithRetry(null, null, false);
                  }
               }
            }
            else
            {
               if (stepIndex == 0)
               {
                  fireIterationStartCallback(iteration);
               }

               processStep(delta);
            }
         }
      }

      /**
       * Method used to get the scenarioID
       */
      public long getScenarioId()
      {
         return scenarioId;
      }

      /**
       * Method used to get the scenario mode : OCM or SSM
       */
      EQServiceMode getScenarioMode()
      {
         return serviceMode;
      }

      /**
       * Execute the step
       * 
       * @param currentConfig config
       */
      private void executeStep(StepConfig currentConfig, long delta)
      {
    	  long duration = delta;
    	  
          final int nbSteps = mConfig.getSteps().size();
          EQLog.i(TAG, "Start Current step: " + currentConfig + " ; " + stepIndex + "/" + nbSteps + " for scenario Id : " + errorCode);

          final long currentTime = System.currentTimeMillis();
          long savedDelay = 0;

          StepConfig conf = currentConfig;
          boolean isPauseStep = currentConfig instanceof PauseStepConfig;

          if (isPauseStep)
          {
             if (serviceMode == EQServiceMode.SSM)
             {
                savedDelay = timeCalculator.getPauseDelay((PauseStepConfig)currentConfig);
                saveScenarioInformation(mConfig.getIndex(), stepIndex + 1, iteration, scenarioId, currentTime + savedDelay, retryCount);

                // Long pauses and pauses ending the iteration are scheduled instead of executed
                if (savedDelay > 15000 || (stepIndex + 1) >= nbSteps)
                {
                   if (stepCallback != null)
                   {
                      stepCallback.submit(null, createScheduleCriteria(currentTime + savedDelay));
                   }

                   firePauseCallback();

                   return;
                }
             }
          }
          else
          {
             // In SSM, a non-pause step that falls outside an active period is postponed to the
             // start of the next period without advancing stepIndex.
             if (serviceMode == EQServiceMode.SSM && !timeCalculator.isActiveNow())
             {
                long nextLaunch = currentTime + timeCalculator.getTimeUntilNextPeriod();
                saveNextStepInformation(nextLaunch);

                if (stepCallback != null)
                 {
                    stepCallback.submit(null, createScheduleCriteria(nextLaunch));
                 }

                 return;
             }
          }

          // Set special pause for adaptive
          if (isPauseStep)
          {
             int pauseDuration = 0;
             PauseStepConfig pauseConf = (PauseStepConfig)currentConfig;

             if(isAdaptive())
             {
           	  // Adaptive pauses also absorb the unused part of the previous step's timeout. For
           	  // example, a 5 s pause after a step with a 30000 ms timeout that started 12000 ms
           	  // ago gives 5000 + 18000 = 23000 ms, so 23 s. A step that overran its timeout makes
           	  // this term negative and shortens the pause.
           	  long remainingDuration = timeout - (currentTime - this.lastStepTime);           	   
           	  long remainingTime = (pauseConf.getDuration() * 1000 + remainingDuration);
           	  EQLog.v(TAG, "" + (pauseConf.getDuration() * 1000) + " + (" + timeout + " - (" + currentTime + " - " + lastStepTime + ")) = " + remainingTime);
           	  pauseDuration = Math.round(remainingTime / 1000.f);
             }
             else
             {
           	  // Non-adaptive pauses are shortened by the delta handed down from the previous step,
           	  // with integer division truncating. A 10 s pause with a delta of 2500 gives 7500 /
           	  // 1000 = 7 s. The -1 passed by scheduleNext gives (10000 + 1) / 1000 = 10 s.
           	  pauseDuration = (int)((pauseConf.getDuration() * 1000 - duration) / 1000);
             }
             
             // A derived pause config replaces the one from mConfig for this run only, keeping its
             // roaming mode.
             conf = new PauseStepConfig(pauseDuration, currentConfig.getRoamingMode());
          }
          // Stamped before the message is sent, so both the handler's queue delay and the next
          // adaptive remaining time are measured from here.
          lastStepTime = currentTime;

          // Execute current step
          EQLog.i(TAG, "ManageStep() Start the step");
          // Message what 0 asks the handler to execute conf; the stop path uses what 1.
          Message msg = handler.obtainMessage(0, conf);
          handler.sendMessage(msg);
      }

      /**
       * Get the scenario mode (OCM or SSM)
       * 
       * @return the scenario mode
       */
      public EQServiceMode getMode()
      {
         return mode;
      }

      /**
       * Notify about progress of step.
       * 
       * @param iterationIndex Iteration index
       * @param stepIndex Step index
       */
      void notifyStepProgress(EQBaseStepExecutor<?> executor, int iterationIndex, int stepIndex, int current, int total, EQKpiInterface kpi)
      {
    	 EQLog.d(TAG, "onScenarioStepProgress()");
    	  
         if (listener != null)
         {
            int totalStep = Scenario.this.countStepsUpTo(stepIndex, mConfig.getSteps());
            int totalSteps = Scenario.this.countNonPauseSteps(mConfig.getSteps());
            listener.onStepCompleteWithKpi(iterationIndex, stepIndex, executor, current, total, kpi, totalStep, totalSteps);
         }
      }

      /**
       * Notify about completion of step.
       * 
       * @param executor Step executor reference
       * @param iterationIndex Iteration index
       * @param stepIndex Step index
       * @param data Data related to step. Can be null.
       */
      void notifyStepComplete(EQBaseStepExecutor<?> executor, int iterationIndex, int stepIndex, @Nullable EQKpiInterface data)
      {
         EQLog.d(TAG, "onScenarioStepComplete event at : " + System.currentTimeMillis());
         if (listener != null)
         {
            listener.onStepResult(iterationIndex, stepIndex, executor, data);
         }
      }

      /**
       * Notify that the step is ready.
       * 
       * @param iterationIndex Iteration index
       * @param stepIndex Step index
       */
      void notifyStepReady(int iterationIndex, int stepIndex, EQBaseStepExecutor<?> executor)
      {
    	 EQLog.d(TAG, "onScenarioStepReady()");
          
         if (listener != null)
         {
            listener.onStepComplete(iterationIndex, stepIndex, executor);
         }         
      }

      /**
       * Method called when new GpsInfos are available
       * 
       * @param kpiInterface KPI holding the collected GpsInfos
       * 
       */
      private void onGpsCollected(@Nullable EQKpiInterface kpiInterface)
      {
         EQLog.d(TAG, "onScenarioStepGpsCollected");

         long delta = System.currentTimeMillis() - gpsRequestTime;
       
      
         // Speed is reset on every collection, so a collection without a fix does not reuse an
         // older speed. A speed of exactly 0 is treated as no speed.
         lastGpsSpeed = 0;
         if (kpiInterface instanceof EQKpiBase)
         {
        	 EQGpsKpiPart gpsPart = ((EQKpiBase) kpiInterface).getGpsInfos();
        	 if ((gpsPart != null) && (gpsPart.getSpeed() != 0f) )
             {
                lastGpsSpeed = gpsPart.getSpeed();
                EQLog.i(TAG, "add gps speed to " + gpsPart.getSpeed() + ", with service: GLOBAL");
                EQLog.i(TAG, "last lat: " + gpsPart.getLatitude() + ", last long: " + gpsPart.getLongitude());
             }
         }
         // We set the new adaptive interval.
         startAdaptivePause(delta);
      }

      /**
       * @return the currentStepExecutor
       */
      EQBaseStepExecutor<?> getCurrentExecutor()
      {
          return currentExecutor;
      }

      /**
       * @param currentStepExecutor the currentStepExecutor to set
       */
      void setCurrentExecutor(EQBaseStepExecutor<?> currentStepExecutor)
      {
          Scenario.this.currentExecutor = currentStepExecutor;
      }

      /**
       * @param mode mode of the scenario
       */
      public void setMode(EQServiceMode mode)
      {
         this.mode = mode;
      }

      public void setListener(StepCallback listener)
      {
         this.listener = listener;
      }

      public void setErrorCode(int errorCode)
      {
         // Option codes are not registered
         if (errorCode != 11113 && 
            errorCode != 11111 &&
            errorCode != 11112)
         {
            this.errorCode = errorCode;
         }
      }

      public void notifyStepConfig(int stepId, StepConfig config)
      {
         listener.onStepConfig(stepId, config);
      }

      public boolean notifyStepMessage(int stepId, String scanData)
      {
         return listener.onStepScan(stepId, scanData);
      }

      /**
       * Stop the scenario
       */
      public void requestStop(String message)
      {
         Scenario.this.stopScenario(message);
      }
   }

   /**
    * Thread of processing
    */
   private ScenarioThread thread;

   /**
    * Status of scenario
    */
   private EQScenarioStatus status;

   /**
    * Configuration of scenario
    */
   private final ScenarioConfig2 mConfig;

   /**
    * Mode (OCM or SSM)
    */
   private final EQServiceMode serviceMode;

   /**
    * Timer used to detect if scenario is running since too much time.
    */
   private Timer durationTimer;

   /**
    * Context to send intent
    */
   private final Context context;

   /**
    * Listener for callback
    */
   private StepCallback listener;

   /**
    * Executor of the step being run
    */
   private EQBaseStepExecutor<?> currentExecutor = null;

   /**
    * store the questionnaire scenario instance
    */
   private EQSurveyImpl survey;

   /**
    * current speed to calculate adaptive timer GPS speed
    */
   private float lastGpsSpeed = 0;

   /**
    * Timestamp when the gps request is done
    */
   private long gpsRequestTime = 0;
   
   /**
    * Store step information (iteration , step index ...)
    */
   @NonNull
   private final StateStore repository;

   /**
    * Interface for survey
    */
   @Nullable
   private final EQSurveyImplManager surveyManager;

   /**
    * Survey must be manually flagged otherwise no survey will be submitted
    */
   private boolean surveyFlagged;

   /**
    * Time Calculator
    */
   @NonNull
   private final DelayCalculator timeCalculator;

   /**
    * Step Adapter
    */
   @NonNull
   private final RetryPolicy stepAdapter;

   /**
    * Information Provider
    */
   @NonNull
   private final PermissionChecker infoProvider;

   @NonNull
   private final KpiAnonymousFilter anonymousFilter;

   @NonNull
   private final ManagerRegistry dataProvider;

   @NonNull
   private final KpiProviderService providerFactory;

   /**
    * Step scheduler
    */
   @Nullable
   private TaskScheduler stepCallback;

   @NonNull
   private final Looper looper;

   private static final GpsKpiMapper gpsInfoMerger = new GpsKpiMapper();
   private static final ActivityMapper activityInfoMerger = new ActivityMapper();
   
   // ///////////////////////////////////
   // Start of public method of the API
   // ///////////////////////////////////

   /**
    * Constructor without survey manager
    * 
    * @param context Android context
    * @param config Configuration of the scenario to process.
    */
   public Scenario(@NonNull Context context, @NonNull ScenarioConfig2 config, @NonNull EQServiceMode mode, @NonNull StateStore repository, @NonNull PermissionChecker infoProvider, @NonNull KpiAnonymousFilter anonymousFilter,
         @NonNull ManagerRegistry dataProvider, @NonNull KpiProviderService providerFactory, @NonNull Looper looper)
   {
      this(context, config, mode, repository, infoProvider, anonymousFilter, dataProvider, providerFactory, null, looper);
   }

   /**
    * Constructor
    * 
    * @param context Android context
    * @param config Configuration of the scenario to process.
    */
   public Scenario(@NonNull Context context, @NonNull ScenarioConfig2 config, @NonNull EQServiceMode mode, @NonNull StateStore repository, @NonNull PermissionChecker infoProvider, @NonNull KpiAnonymousFilter anonymousFilter,
         @NonNull ManagerRegistry dataProvider, @NonNull KpiProviderService providerFactory, @Nullable EQSurveyImplManager manager, @NonNull Looper looper)
   {
      this.context = context;
      surveyManager = manager;
      // Save config to assign a thread to this object
      mConfig = new ScenarioConfig2(config);
      serviceMode = mode;
      status = EQScenarioStatus.UNDEFINED;

      this.repository = repository;

      timeCalculator = new DelayCalculator(config.getAdaptiveTimer(), config.getRandomTimer(), config.getPeriods());
      stepAdapter = new RetryPolicy(config.isIgnoreCancelMode());
      this.infoProvider = infoProvider;
      this.anonymousFilter = anonymousFilter;
      this.dataProvider = dataProvider;
      this.providerFactory = providerFactory;
      this.looper = looper;

      if ((config.getQuestionnaire() != null) && (manager != null))
      {
         this.survey = createSurvey();
      }
   }

   /**
    * Method called when step timeout is reached
    */
   private void reachTimeout(String reason)
   {
      EQLog.d(TAG, "stop(" + mConfig.getIndex() + ")");

      status = EQScenarioStatus.TIMEREACH;
      if (currentExecutor != null)
      {
         currentExecutor.cancel(reason);
      }
   }

   /**
    * Abort, completion and time-limit callbacks all submit a previously flagged survey and cancel
    * the duration timer before notifying the listener.
    */
   private void fireAbortedCallback()
   {
      EQLog.d(TAG, "fireScenarioAbortedCallback()");
      handleSurvey(this.survey, false);
      if (durationTimer != null)
      {
         durationTimer.cancel();
      }
      if(listener != null)
      {
         listener.onStepTimeout();
      }
   }
   
   private void fireCompleteCallback()
   {
      EQLog.d(TAG, "fireScenarioCompleteCallback()");
      handleSurvey(this.survey, false);
      if (durationTimer != null)
      {
         durationTimer.cancel();
      }

      if(listener != null)
      {
         listener.onStepPaused();
      }
   }

   private void firePauseCallback()
   {
      EQLog.d(TAG, "fireScenarioPauseCallback()");
   }
   
   /**
    * Fire max session time reached callback
    */
   private void fireSessionTimeReachCallback()
   {
      EQLog.d(TAG, "fireScenarioSessionTimeReachCallback()");
      handleSurvey(this.survey, false);
      if (durationTimer != null)
      {
         durationTimer.cancel();
      }
      if(listener != null)
      {
         listener.onStepStarted();
      }
   }

   /**
    * Get the survey from the survey manager
    * 
    * @return the new survey instance
    */
   @Nullable
   private EQSurveyImpl createSurvey()
   {
      EQSurveyImpl surveyImpl = null;
      try
      {
         if ((this.surveyManager != null) && (this.mConfig.getQuestionnaire() != null))
         {
            surveyImpl = this.surveyManager.obtainSurvey(EQService.CHAINED_TEST, EQServiceMode.OCM, this.mConfig.getQuestionnaire().getId(), "OCM");
         }
      }
      catch (EQTechnicalException exception)
      {
         EQLog.w(TAG, "can't get survey on survey manager");
      }
      return surveyImpl;
   }

   /**
    * Method to get the survey instance associated to the current scenario
    * @return Survey object
    */
   @Nullable
   public EQSurveyImpl getSurvey()
   {
      if ((this.survey == null) && (this.mConfig.getQuestionnaire() != null))
      {
         this.survey = this.createSurvey();
      }
      return this.survey;
   }

   /**
    * Start the scenario
    */
   public void start() throws EQFunctionalException
   {
	
	  // Only OCM refuses a second start while running. In SSM a new thread replaces the reference
	  // to the previous one.
	  if(this.serviceMode == EQServiceMode.OCM && this.status == EQScenarioStatus.RUNNING)
	  {		  
	     throw new EQFunctionalException(13000, "Unable to start scenario : "+this+", Scenario Manager is already use");
	  }

      EQLog.d(TAG, "start(" + mConfig.getIndex() + ")");
      
      // An empty step list only logs a warning: no thread is created and status is left unchanged.
      if (mConfig.getSteps().size() <= 0)
      {
         EQLog.w(TAG, "start() empty scenario");          
      }
      else
      {
         try
         {
            // The timeout is in seconds and is scheduled in milliseconds, so 600 becomes 600000
            // ms. When it fires on the timer's own thread, it only sets TIMEREACH and cancels the
            // current executor.
            if (mConfig.getTimeout() > 0)
            {
               // Cancel previous timer if exists
               if (durationTimer != null)
               {
                  durationTimer.cancel();
               }

               // Create new timer for controlling the timeout.
               durationTimer = new Timer("TIMER_ScenarioManager_StartTimeout_" + System.currentTimeMillis());
               durationTimer.schedule(new TimerTask()
               {
                  @Override
                  public void run()
                  {
                     EQLog.i(TAG, "Scenario duration is reached");
                     reachTimeout("Duration is reached");
                  }
               }, mConfig.getTimeout() * 1000);
            }

            // Start the thread to run the scenario
            status = EQScenarioStatus.RUNNING;
            thread = new ScenarioThread(context, mConfig.isBypassUserActivity());
            		
            // Set the priority of current thread to ten to favor this
            // thread.
            thread.setPriority(Thread.MAX_PRIORITY);

            // Configure the thread and run it
            thread.setListener(listener);
            thread.setMode(serviceMode);
            thread.setErrorCode(mConfig.getIndex());
            thread.start();
         }
         catch (Exception e)
         {
            EQLog.d(TAG, "Exception while starting MainLoop a in dedicated thread");                
            status = EQScenarioStatus.FAILURE;
         }
      }
   }

   /**
    * Interrupt the scenario
    */
   private void stopScenario(String reason)
   {
      EQLog.d(TAG, "stopScenario(" + mConfig.getIndex() + ")");

      status = EQScenarioStatus.ABORTED;
      if (currentExecutor != null)
      {
         currentExecutor.cancel(reason);
      }
   }
   
   /**
    * Get the current status of scenario manager
    * 
    * @return {@link EQScenarioStatus}
    */
   public EQScenarioStatus getStatus()
   {
      return status;
   }

   /**
    * Fire start callback
    * 
    * @param iterationIndex iteration index
    */
   private void fireIterationStartCallback(int iterationIndex)
   {
      EQLog.d(TAG, "fireScenarioIterationStartCallback(" + iterationIndex + ")");

      if (listener != null)
      {
         listener.onStepError(iterationIndex);
      }
   }

   /**
    * Set the step listener
    * @param listener
    */
   public void setListener(StepCallback listener)
   {
      this.listener = listener;
   }

   /**
    * Save information relative to scenario
    * 
    * @param stepIndex Index of current executed step. First step is 0.
    * @param iteration Current iteration.
    * @param nextLaunch Next time launch of next step
    * @param attemptCount Number of attempt count for current step
    * @return true is OK
    */
   private boolean saveScenarioInformation(int scenarioIdentifier, int stepIndex, int iteration, long scenarioId, long nextLaunch, int attemptCount)
   {
      EQLog.d(TAG, "saveScenarioInformation(" + scenarioIdentifier + ", " + stepIndex + ", " + iteration + ", " + scenarioId + ", " + nextLaunch + ", " + attemptCount + ")");

      ScenarioState state = new ScenarioState(scenarioIdentifier, stepIndex, iteration, scenarioId, nextLaunch, attemptCount);
      return repository.saveState(state);
   }

   /**
    * Get the scenario configuration
    *
    * @return Scenario configuration
    */
   public ScenarioConfig2 getConfig()
   {
      return mConfig;
   }

   /**
    * Save step information
    *
    * @param nextStart Time of new step start
    * @return true if step information was successfully saved
    */
   private boolean saveStepInformation(long nextStart, int retryCount)
   {
      // Takes step, iteration and id from the running thread, so it is only usable after start has
      // created one.
      return saveScenarioInformation(mConfig.getIndex(), thread.stepIndex, thread.iteration, thread.scenarioId, nextStart, retryCount);
   }

   /**
    * Save information relative to next step only
    *
    * @param nextLaunch Time of new step start
    * @return true if step information was successfully saved
    */
   private boolean saveNextStepInformation(long nextLaunch)
   {
      return saveStepInformation(nextLaunch, thread.retryCount);
   }
   
   /**
    * Stop the Thread of processing
    */
   public void stop(String message)
   {
      EQLog.d(TAG, "stop(" + mConfig.getIndex() + ", "+message+")");

      // Thread is not created before the scenario is started
      if(thread != null)
      {
    	thread.requestStop(message);
      }
   }

   /**
    * Fire iteration complete callback
    * 
    * @param iterationIndex iteration index
    */
   private void fireIterationCompleteCallback(int iterationIndex)
   {
      EQLog.d(TAG, "fireScenarioIterationCompleteCallback(" + iterationIndex + ")");

      if(listener != null)
      {
         listener.onStepHandled(iterationIndex);
      }
   }

   /**
    * Get the current task
    *
    * @return the executor of the current step
    */
   public EQBaseStepExecutor<?> getCurrentStepExecutor()
   {
      return currentExecutor;
   }

   /**
    * Submit the survey when it is completed and the scenario has an id.
    * When the flag is true, the survey is flagged for submission; with a false flag
    * the survey is only submitted if it was flagged before.
    * @param survey survey to submit
    * @param flag true to flag the survey for submission
    */
   public void handleSurvey(EQSurveyImpl survey, boolean flag)
   {
      // Reads the id from the thread, so this expects start to have created one.
      long scenarioId = this.thread.getScenarioId();

      if (flag)
      {
         this.surveyFlagged = true;
      }
      
      // A survey is sent when the call flags it and the scenario has a positive id, or when an
      // earlier call flagged it and the id is positive. It must also be completed.
      if ((flag && (scenarioId > 0)) || (!flag && (scenarioId > 0) && (this.surveyFlagged)))
      {
         if ((survey != null) && (survey.isCompleted()))
         {
            this.survey = survey;
            // update the scenario ID associated to this survey bean
            this.survey.setScenarioId(scenarioId);

            // Dropping the reference after a successful hand-off keeps later terminal callbacks
            // from sending the same survey again.
            if (this.submitSurvey(survey))
            {
               // yes, remove the reference on the EQSurveyImpl implementation
               this.survey = null;
            }
         }
      }
   }

   /**
    * Send the survey with the names of the services of the steps
    * @param survey survey to send
    * @return true if the survey was handed to the survey manager
    */
   private boolean submitSurvey(EQSurveyImpl survey)
   {
      boolean result = false;
      if((survey != null) && (this.surveyManager != null))
      {
         try
         {
            // The set removes duplicate service names; HashSet gives no fixed order for the joined
            // string. Steps without a service are skipped.
            Set<String> appServices = new HashSet<String>();
            for (StepConfig stepConfig : this.mConfig.getSteps())
            {
               EQService service = stepConfig.getService();
               if(service != null)
               {
                  appServices.add(EQServiceFactory.fromService(service).getServiceName());
               }
            }
            this.surveyManager.submitSurvey(survey, StringUtils2.join(",", appServices.toArray(new String[0])));
               
            result = true;
         }
         catch (Exception exception)
         {
            // ignore failure
         }
      }
      return result;
   }

   /**
    * May be left null; every submit call checks for that and only persists state.
    */
   public void setScheduler(TaskScheduler stepCallback)
   {
      this.stepCallback = stepCallback;
   }

   private int countStepsUpTo(int stepIndex, ArrayList<StepConfig> arrayList)
   {
      // An index past the end counts all non-pause steps. For steps [A, Pause, B], index 2 counts
      // 1 and index 3 counts 2.
      if(stepIndex > arrayList.size())
      {
         return countNonPauseSteps(arrayList);
      }
      int total = 0;
      for (int i = 0; i < stepIndex; i++)
      {
         StepConfig stepConfig = arrayList.get(i);
         total += (stepConfig instanceof PauseStepConfig) ? 0 : 1;
      }

      return total;
   }

   private int countNonPauseSteps(ArrayList<StepConfig> arrayList)
   {
      int total = 0;
      for(StepConfig stepConfig: arrayList)
      {
         total += (stepConfig instanceof PauseStepConfig) ? 0 : 1;
      }
      
      return total;
   }

   private static class StepHandler extends WeakReferenceHandler<ScenarioThread>
   {
      private final Context context;
      
      private Scenario scenario;

      /**
       * Constructor
       */
      StepHandler(Context context, ScenarioThread reference, Scenario scenario, @NonNull Looper looper)
      {
         this(context, reference, looper);
         this.scenario = scenario;
      }

      StepHandler(Context context, ScenarioThread reference, @NonNull Looper looper)
      {
         super(reference, looper);
         this.context = context;         
      }

      /**
       * Message what 1 carries a stop reason and stops the scenario; every other message must
       * carry the StepConfig to run, and runs on the handler's looper.
       */
      @Override
      protected void dispatchMessage(@NonNull final ScenarioThread thread, Message message)
      {
         // Time since executeStep stamped lastStepTime, i.e. how long the message waited in the
         // queue before being handled.
         long delay = System.currentTimeMillis() - thread.lastStepTime;

         EQLog.d(TAG, "handleMessage " + message.what + " in " + delay + " ms");
         
         if(message.what == 1)
         {
          //Stop scenario
            scenario.stopScenario((String)message.obj);
          return;
        }

         StepConfig stepConfig = (StepConfig)message.obj;

         // Set special pause for adaptive
         if (stepConfig instanceof PauseStepConfig && thread.isAdaptive())
         {
            PauseStepConfig pauseConf = (PauseStepConfig)stepConfig;
            // Adaptive pauses lose that queue wait, rounded to whole seconds: a 10 s pause handled
            // after 300 ms gives round(9.7) = 10, and after 600 ms gives round(9.4) = 9.
            int pauseDuration = Math.round((pauseConf.getDuration() * 1000.0F - delay) / 1000.0F);
            stepConfig = new PauseStepConfig(pauseDuration, pauseConf.getRoamingMode());
         }

          // Execute current step
         final EQBaseStepExecutor<?> executor = stepConfig.getStepExecutor(context, scenario.stepAdapter, scenario.infoProvider, scenario.anonymousFilter, scenario.dataProvider, scenario.providerFactory, scenario.looper);
         thread.setCurrentExecutor(executor);

         // The current step and iteration are persisted with a launch time of now before the step
         // runs. A restart then reloads this same step, finds its launch time in the past and runs
         // it again at once.
         scenario.saveNextStepInformation(System.currentTimeMillis());

          // Start step
          executor.start(thread.getScenarioMode(), new ScenarioCallback()
          {
             @Override
             public void onStepData(int current, int total, EQKpiInterface eqki)
             {
                EQLog.d(TAG, "ScenarioManager.ScenarioThread::onStepProgress(" + current + ", " + eqki + ")");

                EQBaseStepExecutor<?> currentStepExecutor = thread.getCurrentExecutor();
                if(currentStepExecutor != null)
                {
                   thread.notifyStepProgress(currentStepExecutor, thread.iteration, thread.stepIndex, current, total, eqki);
                }
             }

             @Override
             public void onConfig(int nrStepId, StepConfig config)
             {
                thread.notifyStepConfig(nrStepId, config);
             }

             @Override
             public boolean onScan(int nrStepId, String data)
             {
                return thread.notifyStepMessage(nrStepId, data);
             }

             @Override
             public void onReady()
             {
                thread.notifyStepReady(thread.iteration, thread.stepIndex, thread.getCurrentExecutor());
             }

             @Override
             public void onKpi(@Nullable EQKpiInterface eqki, long timestamp)
             {
                final long endTimestamp = System.currentTimeMillis();

                EQLog.d(TAG, "ScenarioManager.ScenarioThread::onStepComplete(" + eqki + " timestamp : " + timestamp + ")");

                thread.notifyStepComplete(thread.getCurrentExecutor(), thread.iteration, thread.stepIndex, eqki);

                // Start next step
                long delta = 0L;

                // In adaptive mode delta stays 0. The executor's timeout is recorded instead and
                // read by executeStep when it sizes the next pause.
                if(thread.isAdaptive())
                {
                    if(executor instanceof StepListener)
                    {
                       StepListener listener = (StepListener)executor;
                       thread.timeout = listener.getTimeout();
                    }
                }
                else if(eqki instanceof EQWebKpi)
                {
                   EQWebKpi webKpi = (EQWebKpi)eqki;
                   long webEndTimestamp = webKpi.getWebKpiPart().getEndTimestamp();
                   // Delta is how long after the web KPI's end timestamp this callback arrived,
                   // narrowed to int. It is clamped to zero just below.
                   delta = (int)(endTimestamp - webEndTimestamp);
                }

                if(delta < 0)
                {
                   delta = 0;
                }
                
                // Schedule retry if appropriate
                RandomTimerConfig randomTimer = scenario.mConfig.getRandomTimer();
               int retry = scenario.thread.retryCount;
               // Retries happen only in SSM, with the random timer enabled and RetryPolicy
               // agreeing. stepIndex is not advanced, so the same step is launched again at
               // nextLaunch.
               if(thread.getMode() == EQServiceMode.SSM && randomTimer.isEnabled() && RetryPolicy.isRetriable(eqki, retry))
               {
                   EQLog.d(TAG, "Step will be reschedule because of retry rule (" + RetryPolicy.isTerminatedByServer(eqki) + "," + RetryPolicy.isTerminatedByTimeout(eqki) + "," + retry + ")");

                   // The retry delay depends on the retry count and is measured from the step's
                   // end time.
                   long nextLaunch = endTimestamp + scenario.timeCalculator.nextActiveTimeFrom(retry, endTimestamp);

                   TaskScheduler localStepCallback = thread.handler.scenario.stepCallback;
                   // The pre-increment both raises the in-memory retry count and persists the
                   // raised value with the unchanged step position.
                   scenario.saveStepInformation(nextLaunch, ++scenario.thread.retryCount);

                   if (localStepCallback != null)
                   {
                      localStepCallback.submit(null, thread.createScheduleCriteria(nextLaunch));
                   }
                }
                // Continue the step chain
                else
                {
                   // Advancing before processStep is what lets processStep detect the end of an
                   // iteration, since stepIndex then equals the step count.
                   thread.retryCount = 0;
                   thread.stepIndex++;
                   thread.processStep(delta);
                }
             }
          }, thread.scenarioId, thread.iteration
          );

      }
   }

}
