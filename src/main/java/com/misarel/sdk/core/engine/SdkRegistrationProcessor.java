/*
 * Schedules a one-shot background registration of the SDK with a master server through
 * WorkManager, and records the outcome as the SdkRegistration property. initiateRegistration packs
 * the partner and SDK keys into the work's input data. RegistrationHandler.doWork reads the keys
 * back, posts the library and app info to the config endpoint and, on success, installs the
 * returned server configuration in ServerList before storing the registration. A failed call
 * instead stores a registration built from the failure state and asks WorkManager to run the work
 * again.
 */
package com.misarel.sdk.core.engine;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.misarel.sdk.androidlib.env.SdkEnvironment;
import com.misarel.sdk.androidlib.rest.RestExchange;
import com.misarel.sdk.androidlib.rest.RestState;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.SdkRegistration;
import com.misarel.sdk.core.server.SdkServerConfiguration;
import com.misarel.sdk.core.server.ServerList;

import java.util.concurrent.TimeUnit;

import org.springframework.http.HttpMethod;

public class SdkRegistrationProcessor {
  
  /**
   * The work runs only while some network is connected, and retries back off linearly from 15
   * minutes: 15, then 30, then 45 minutes. The worker's canonical class name is the unique work
   * name and the policy is REPLACE, so a second call while a registration is still pending cancels
   * that one and enqueues the new keys instead of running both.
   */
  public static void initiateRegistration(String partnerKey, String sdkKey) {
    OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(RegistrationHandler.class)
        .setInputData(new Data.Builder()
            .putString("partnerKey", partnerKey)
            .putString("sdkKey", sdkKey)
            .build())
        .setConstraints(new Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build())
        .setBackoffCriteria(BackoffPolicy.LINEAR, 15, TimeUnit.MINUTES)
        .build();
    WorkManager.getInstance(Sdk.env().getApplication())
        .enqueueUniqueWork(
            RegistrationHandler.class.getCanonicalName(),
            ExistingWorkPolicy.REPLACE,
            workRequest);
  }
  
  public static class RegistrationHandler extends Worker {
    
    
    public RegistrationHandler(@NonNull Context context, @NonNull WorkerParameters workerParams) {
      super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
      // The keys are read back under the same names used when the input Data was built in
      // initiateRegistration; getString returns null for a missing key.
      String partnerKey = getInputData().getString("partnerKey");
      String sdkKey = getInputData().getString("sdkKey");
      SdkEnvironment env = Sdk.env();
      SdkRegistrationInfo info = new SdkRegistrationInfo(
          env.getLibInfo(),
          env.getAppInfo());
      // The misarel.master.url system property overrides the default master URL, and the config
      // path is appended to it. execute() runs the request synchronously, on the background thread
      // WorkManager gives the worker.
      RestExchange<?, SdkServerConfiguration> client = new RestExchange<>(SdkServerConfiguration.class)
          .setUrl(System.getProperty("misarel.master.url", "https://master.sdk-registry.example:3743/support"))
          .addPath("/partnerapi/sdk/config")
          .addParameter("partnerKey", partnerKey)
          .addParameter("sdkKey", sdkKey)
          .setHttpMethod(HttpMethod.POST)
          .setRequestBody(info)
          .execute();
      if (client.isSuccessful()) {
        SdkServerConfiguration conf = client.getResponseBody();
        // The server configuration is applied to ServerList first; the stored registration then
        // combines the caller's keys with the id, partner name and registration id from that
        // configuration.
        ServerList.get().setConfiguration(conf);
        SdkRegistration reg = new SdkRegistration(conf.getId(), sdkKey, partnerKey, conf.getPartnerName(), conf.getRegistrationId());
        Sdk.conf().setProperty(SdkRegistration.class, reg);
        return Result.success();
      }
      // Record the failure and let the work be retried.
      SdkRegistration reg = new SdkRegistration(
          RestState.getServiceFailure(client));
      // Each failed attempt overwrites the stored registration with the latest failure, so readers
      // see only the most recent failure.
      Sdk.conf().setProperty(SdkRegistration.class, reg);
      return Result.retry();
    }
  }
}
