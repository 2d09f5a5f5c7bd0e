package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.v3d.equalcore.aidl.settings.AgentSettingsManager;
import com.v3d.equalcore.aidl.settings.KpiOverloadListener;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.service.connector.BoundServiceConnector;

import java.util.concurrent.Callable;

/**
 * Client endpoint of the remote agent settings manager.
 *
 * @see BoundServiceConnector
 */
public class AgentSettingsEndpoint extends BoundServiceConnector {

  /** Reference to the remote service. */
  private AgentSettingsManager settingsManager;

  /**
   * settingsManager stays null until receiveBinder is called. Every remote call below dereferences
   * it inside its Callable.
   */
  public AgentSettingsEndpoint(
      Context context, SessionFactory sessionFactory, ClientRegistry clientRegistry) {
    super(context, sessionFactory, clientRegistry);
  }

  @Override
  public String getServiceAction() {
    // The same action literal is repeated as the first argument of each callRemoteMethod call in
    // this class.
    return "AGENT_SETTINGS_MANAGER";
  }

  /**
   * The empty body never resets settingsManager to null, so after a disconnect the field still
   * holds the last interface received.
   */
  @Override
  protected void onServiceDisconnected() {
    // Ignore
  }

  @Override
  public void receiveBinder(IBinder service) {
    // asInterface returns the local object when the binder lives in this process and a proxy
    // otherwise. A null binder gives null.
    this.settingsManager = AgentSettingsManager.Stub.asInterface(service);
  }

  /**
   * Method to remove custom data.
   *
   * @return true if the operation succeed, false otherwise.
   */
  public boolean removeCustomData(final String key, final int id) {
    // The trailing false is the fallback argument. booleanValue() unboxes the result, so a null
    // Boolean reaching it would throw NullPointerException.
    return callRemoteMethod(
            "AGENT_SETTINGS_MANAGER",
            "REMOVE_CUSTOM_DATA",
        new Callable<Boolean>() {
          // The field is read when call() runs, not when the Callable is built, so it sees a
          // binder delivered after this method was entered.
          public Boolean call() throws Exception {
            return settingsManager.removeCustomData(key, id);
          }
        },
        false)
        .booleanValue();
  }

  /**
   * Method to know the status of HTTP encryption.
   *
   * @return status of HTTP encryption.
   */
  public boolean isHttpEncryptionEnabled() {
    return callRemoteMethod(
            "AGENT_SETTINGS_MANAGER",
            "IS_HTTP_ENCRYPTION_ENABLED",
        new Callable<Boolean>() {
          public Boolean call() throws Exception {
            return settingsManager.isHttpEncryptionEnabled();
          }
        },
        false)
        .booleanValue();
  }

  /**
   * Method to know the status of LambertII.
   *
   * @return status of LambertII
   */
  public boolean isLambert2Enabled() {
    return callRemoteMethod(
            "AGENT_SETTINGS_MANAGER",
            "IS_LAMBERT2_ENABLED",
        new Callable<Boolean>() {
          public Boolean call() throws Exception {
            return settingsManager.isLambert2Enabled();
          }
        },
        false)
        .booleanValue();
  }

  /**
   * Method to know if KPIs are overloaded for the application.
   *
   * @param callingApp id of application.
   * @return status of application.
   */
  public boolean isOverloadedKpi(@NonNull final String callingApp) {
    return callRemoteMethod(
            "AGENT_SETTINGS_MANAGER",
            "IS_OVERLOAD_KPI",
        new Callable<Boolean>() {
          public Boolean call() throws Exception {
            return settingsManager.isOverloadedKpi(callingApp);
          }
        },
        false)
        .booleanValue();
  }

  /**
   * Method to remove the overloaded KPIs of the application.
   *
   * @param callingApp id of application.
   * @return status of application.
   */
  public boolean removeOverloadedKpi(@NonNull final String callingApp) {
    return callRemoteMethod(
            "AGENT_SETTINGS_MANAGER",
            "REMOVE_OVERLOADED_KPI",
        new Callable<Boolean>() {
          public Boolean call() throws Exception {
            return settingsManager.removeOverloadedKpi(callingApp);
          }
        },
        false)
        .booleanValue();
  }

  /**
   * Method to enable or disable LambertII.
   *
   * @param isActivate true to enable LambertII.
   */
  public void setLambert2Enabled(final boolean isActivate) {
    // This is the two-argument form with no fallback. The result is discarded, so the Callable
    // returns null.
    callRemoteMethod(
            "AGENT_SETTINGS_MANAGER",
            "SET_LAMBERT2_ENABLED",
        new Callable<Boolean>() {
          public Boolean call() throws Exception {
            settingsManager.setLambert2Enabled(isActivate);
            return null;
          }
        });
  }

  /**
   * Method to overload a KPI for the application.
   *
   * @param callingApp id of application.
   * @param kpi the KPI to overload.
   * @param isActivate the application is overload.
   * @return status of application.
   */
  public boolean overloadKpi(
      @NonNull final String callingApp, @NonNull final KpiOverloadListener kpi, final boolean isActivate) {
    return callRemoteMethod(
            "AGENT_SETTINGS_MANAGER",
            "OVERLOAD_KPI_3P",
            new Callable<Boolean>() {
              public Boolean call() throws Exception {
                return settingsManager.overloadKpi(callingApp, kpi, isActivate);
              }
            },
            false)
            .booleanValue();
  }

  /**
   * Method to know if KPIs are overloaded for the application.
   *
   * @param callingApp id of application.
   * @return status of application.
   */
  public boolean isOverloadedKpi(@NonNull final String callingApp, final int id) {
    // This overload shares the IS_OVERLOAD_KPI label with the one-argument version. The id is only
    // forwarded to the remote call.
    return callRemoteMethod(
            "AGENT_SETTINGS_MANAGER",
            "IS_OVERLOAD_KPI",
            new Callable<Boolean>() {
              public Boolean call() throws Exception {
                return settingsManager.isOverloadedKpi(callingApp, id);
              }
            },
            false)
            .booleanValue();
  }

  /**
   * Method to remove the overloaded KPIs of the application.
   *
   * @param callingApp id of application.
   * @return status of application.
   */
  public boolean removeOverloadedKpi(@NonNull final String callingApp, final int id) {
    // This overload shares the REMOVE_OVERLOADED_KPI label with the one-argument version. The id
    // is only forwarded.
    return callRemoteMethod(
            "AGENT_SETTINGS_MANAGER",
            "REMOVE_OVERLOADED_KPI",
            new Callable<Boolean>() {
              public Boolean call() throws Exception {
                return settingsManager.removeOverloadedKpi(callingApp, id);
              }
            },
            false)
            .booleanValue();
  }

  /**
   * Method to overload a KPI for the application.
   *
   * @param callingApp id of application.
   * @param kpi the KPI to overload.
   * @param isActivate the application is overload.
   * @return status of application.
   */
  public boolean overloadKpiWithValue(
      @NonNull final String callingApp,
      @NonNull final KpiOverloadListener kpi,
      final boolean isActivate,
      final int value) {
    // It sends the same OVERLOAD_KPI_3P label as overloadKpi. Only the four-argument remote
    // overload receives value.
    return callRemoteMethod(
            "AGENT_SETTINGS_MANAGER",
            "OVERLOAD_KPI_3P",
            new Callable<Boolean>() {
              public Boolean call() throws Exception {
                return settingsManager.overloadKpi(callingApp, kpi, isActivate, value);
              }
            },
            false)
            .booleanValue();
  }

  /**
   * Method to set custom data.
   *
   * @param value the data to set.
   */
  public boolean setCustomData(final String key, final int id, final String value) {
    return callRemoteMethod(
            "AGENT_SETTINGS_MANAGER",
            "SET_CUSTOM_DATA",
            new Callable<Boolean>() {
              public Boolean call() throws Exception {
                return settingsManager.setCustomData(key, id, value);
              }
            },
            false)
            .booleanValue();
  }

  /**
   * Method to get custom data.
   *
   * @return the data, or null.
   */
  public String getCustomData(final String key, final int id) {
    // The fallback is null, matching the documented return. Callers cannot tell a fallback apart
    // from a null sent by the service.
    return callRemoteMethod(
            "AGENT_SETTINGS_MANAGER",
            "GET_CUSTOM_DATA",
            new Callable<String>() {
              public String call() throws Exception {
                return settingsManager.getCustomData(key, id);
              }
            },
            null);
  }
}
