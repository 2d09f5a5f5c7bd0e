/*
 * Represents one onboarding task read from server JSON. The task, status and handler are kept as
 * strings and turned into enums on demand: unknown task names become UNKNOWN and unknown handlers
 * become null. When the server sends no status, getTaskStatus works it out on the device. The
 * overlay task uses the draw-over-apps permission, the ad consent task uses ConsentService, and
 * other tasks use completion conditions held by UserService. The ad consent task runs locally
 * through the consent dialog, and execute hands every other task to UserService. OnboardingTasks
 * is the list form used for deserialization.
 */
package com.misarel.user.core.engine;

import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.RestObject;
import com.misarel.sdk.androidlib.multimedia.MultiMediaFile;
import com.misarel.sdk.api.MisarelSdk;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.consent.ConsentService;
import com.misarel.sdk.api.consent.UserConsent;
import com.misarel.sdk.api.util.LifecycleServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.javalib.exceptions.SdkServiceNotAvailableException;
import com.misarel.user.api.OnboardingTask;
import com.misarel.user.api.OnboardingTaskHandler;
import com.misarel.user.api.OnboardingTaskStatus;
import com.misarel.user.api.OnboardingTaskType;
import com.misarel.user.api.UserService;

import java.util.ArrayList;
import java.util.List;

public class ServerOnboardingTask implements OnboardingTask, RestObject {
  @JsonProperty
  Integer id;
  @JsonProperty
  String task;
  @JsonProperty
  String taskStatus;
  @JsonProperty
  String handler;
  @JsonProperty
  List<String> args;
  @JsonProperty
  String cardTitle;
  @JsonProperty
  String cardBodyText;
  @JsonProperty
  MultiMediaFile cardIcon;
  @JsonProperty
  String title;
  @JsonProperty
  String bodyText;
  @JsonProperty
  MultiMediaFile image;

  @Override
  public Integer getId() {
    return id;
  }

  @Override
  public OnboardingTaskType getTask() {
    try {
      // valueOf throws on a null or unrecognised name, and the catch maps both cases to UNKNOWN.
      return OnboardingTaskType.valueOf(task);
    } catch (Exception e) {
      return OnboardingTaskType.UNKNOWN;
    }
  }

  @Override
  public OnboardingTaskHandler getHandler() {
    try {
      // Unlike getTask, a missing or unknown handler yields null rather than a fallback constant.
      return OnboardingTaskHandler.valueOf(handler);
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public List<String> getArgs() {
    return args;
  }

  @Override
  public String getCardTitle() {
    return cardTitle;
  }

  @Override
  public String getCardBodyText() {
    return cardBodyText;
  }

  @Override
  public MultiMediaFile getCardIcon() {
    return cardIcon;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public String getBodyText() {
    return bodyText;
  }

  @Override
  public MultiMediaFile getImage() {
    return image;
  }

  @Override
  public OnboardingTaskStatus getTaskStatus() {
    try {
      // A status sent by the server takes precedence. An unrecognised status string throws and is
      // caught below as UNKNOWN.
      if (taskStatus != null) {
        return OnboardingTaskStatus.valueOf(taskStatus);
      }

      OnboardingTaskStatus status;
      switch (getTask()) {
        case OVERLAY:
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The overlay permission can only be checked from api level 23; below that it is
            // treated as completed.
            status = OnboardingTaskStatus.COMPLETED;
          } else {
            // canDrawOverlays reads the live permission, so the status can change between calls.
            if (Settings.canDrawOverlays(Sdk.env().getContext())) {
              status = OnboardingTaskStatus.COMPLETED;
            } else {
              status = OnboardingTaskStatus.PENDING;
            }
          }
          break;
        case AD_CONSENT:
          ConsentService consentService = Sdk.service(ConsentService.class);
          UserConsent userConsent = consentService.getConsentStatus();
          // A null consent makes this switch throw NullPointerException, which the outer catch
          // turns into UNKNOWN.
          switch (userConsent) {
            case FULL_CONSENT:
            case PARTIAL_CONSENT:
              status = OnboardingTaskStatus.COMPLETED;
              break;
            default:
              status = OnboardingTaskStatus.PENDING;
              break;
          }
          break;
        default:
          // Check in the UserService if there are any completion conditions defined for the current onboardingTask
          UserService userService = MisarelSdk.get(UserService.class);
          // Tasks with no completion conditions in UserService cannot be judged locally, so they
          // report UNKNOWN rather than PENDING.
          boolean completionConditionsDefined = userService.areOnboardingTaskCompletionConditionsDefined(getTask());
          if (!completionConditionsDefined) {
            status = OnboardingTaskStatus.UNKNOWN;
            break;
          }
          boolean completionConditionsMet = userService.areOnboardingTaskCompletionConditionsMet(getTask());
          status = completionConditionsMet ? OnboardingTaskStatus.COMPLETED : OnboardingTaskStatus.PENDING;
          break;
      }
      return status;
    } catch (Exception e) {
      // Any failure, including an unavailable service, is reported as UNKNOWN instead of being
      // thrown.
      return OnboardingTaskStatus.UNKNOWN;
    }
  }

  @Override
  public boolean isExecutable() {
    boolean self_executed = false; // the ad consent task is handled locally by the sdk
    switch (getTask()) {
      case AD_CONSENT:
        self_executed = true;
        break;
    }
    // This checks the raw handler string, so a handler name that getHandler cannot map still
    // counts as executable.
    return self_executed || handler != null;
  }

  @Override
  public void execute(final AppCompatActivity activity, final LifecycleServiceCallback<Boolean> callback) throws SdkServiceNotAvailableException {
    switch (getTask()) {
      case AD_CONSENT:
        final ConsentService consentService = Sdk.service(ConsentService.class);
        // Full or partial consent reports true, any other choice reports false, and dialog
        // failures pass straight to the caller.
        consentService.showConsentDialog(activity, new ServiceCallback<UserConsent>() {
          @Override
          public void onSuccess(UserConsent userConsent) {
            switch (userConsent) {
              case FULL_CONSENT:
                // fall through
              case PARTIAL_CONSENT:
                callback.onSuccess(true);
                return;
              default:
                break;
            }
            callback.onSuccess(false);
          }

          @Override
          public void onFailure(ServiceFailure failure) {
            callback.onFailure(failure);
          }
        });
        break;
      default:
        // Every task other than ad consent is delegated to UserService together with this task,
        // including OVERLAY and UNKNOWN.
        final UserService userService = Sdk.service(UserService.class);
        userService.executeOnboardingTask(activity, callback, this);
        break;
    }
  }

  public static class OnboardingTasks extends ArrayList<ServerOnboardingTask> implements RestObject {
    public static String API_VERSION = "4.0";
  }
}
