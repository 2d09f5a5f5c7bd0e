/*
 * Client-side proxy that forwards alert creation, lookup, preparation, removal and cube clearing
 * to a remote alerting service over a binder. Once the connector hands over the binder,
 * receiveBinder turns it into an AlertingManager proxy held in alertingManager. Every public
 * method wraps a single call on that proxy in a Callable and passes it to callRemoteMethod along
 * with the "ALERTING_MANAGER" action and a per-method tag. Alerts go out wrapped in a Bundle by
 * toBundle, and the full alert list comes back as a Bundle that alertsFromBundle unpacks; the
 * typed getters pass the proxy's results straight through. receiveBinder must have run before any
 * Callable executes, because each Callable reads the field only when it runs.
 */
package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.alerting.alert.EQAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQApplicationVolumeAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQBatteryAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQCellularVolumeAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQNoCoverageAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQOutgoingCallDurationAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQRoamingVolumeAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQWiFiVolumeAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.AbstractAlert;
import com.v3d.equalcore.aidl.alerting.AlertingManager;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.service.connector.BoundServiceConnector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Part of the internal API in charge of managing alerts.
 *
 * @see BoundServiceConnector
 */
public class AlertingEndpoint extends BoundServiceConnector {

  /** Reference to the remote service. */
  private AlertingManager alertingManager;

  /**
   * All three collaborators go unchanged to the BoundServiceConnector constructor; besides them,
   * this class keeps only the proxy field as its own state.
   */
  public AlertingEndpoint(
      @NonNull Context context,
      @NonNull SessionFactory sessionFactory,
      @NonNull ClientRegistry clientRegistry) {
    super(context, sessionFactory, clientRegistry);
  }

  @Override
  public String getServiceAction() {
    // This is the same string passed as the first argument of every callRemoteMethod call in this
    // class.
    return "ALERTING_MANAGER";
  }

  /**
   * The proxy field is not cleared here, so after a disconnect it still holds the last proxy
   * received until receiveBinder replaces it.
   */
  @Override
  protected void onServiceDisconnected() {
    // Intentionally do nothing.
  }

  @Override
  public void receiveBinder(IBinder service) {
    // asInterface wraps the raw binder in an AlertingManager proxy, or returns the local
    // implementation when the binder lives in this process. The field stays null until this runs,
    // so a Callable run earlier would throw NullPointerException on its first proxy call.
    alertingManager = AlertingManager.Stub.asInterface(service);
  }

  /** To prepare a wifi alert. */
  @Nullable
  public EQWiFiVolumeAlert prepareWifiVolumeAlert() {
    // The prepared alert from the proxy is returned as is; null is the default value handed to
    // callRemoteMethod, in line with the @Nullable return. Every prepare and single-alert getter
    // below follows this same pattern.
    return callRemoteMethod(
            "ALERTING_MANAGER",
            "PREPARE_WIFI_VOLUME_ALERT",
        new Callable<EQWiFiVolumeAlert>() {
          // The anonymous Callable captures this endpoint, so it reads whatever alertingManager
          // holds at the moment it runs, not when it was created.
          public EQWiFiVolumeAlert call() throws Exception {
            return alertingManager.prepareWifiVolumeAlert();
          }
        },
        null);
  }

  /** Allows to clean the usage cubes for data consumption. */
  public boolean clearVolumeCubes(final long timeInMillis) {
    // booleanValue() unboxes whatever callRemoteMethod returns, so the default here has to be the
    // non-null false; a null Boolean result would throw NullPointerException on unboxing.
    return callRemoteMethod(
            "ALERTING_MANAGER",
            "CLEAR_ALERTING_VOLUME_CUBES",
        new Callable<Boolean>() {
          public Boolean call() throws Exception {
            // timeInMillis is forwarded untouched, and the boolean result comes only from the
            // remote side.
            return alertingManager.clearVolumeCubes(timeInMillis);
          }
        },
            false)
        .booleanValue();
  }

  /** To create or update an alert. */
  public void createOrUpdateAlert(@NonNull final EQAlert alert) {
    // This uses the three-argument overload with no default value, because a Void callable has no
    // result to fall back on.
    callRemoteMethod(
        "ALERTING_MANAGER",
            "CREATE_OR_UPDATE_ALERT",
        new Callable<Void>() {
          public Void call() throws Exception {
            // The alert is sent wrapped in a Bundle built by toBundle, not as a direct argument;
            // the Bundle carries it under the single key written there.
            alertingManager.createOrUpdateAlert(toBundle(alert));
            // Void has no instances other than null, so returning null is the only way to satisfy
            // Callable<Void>.
            return null;
          }
        });
  }

  /** Allows to retrieve created alerts. */
  @NonNull
  public List<EQAlert> getAlerts() {
    // A new empty ArrayList is built as the default on each call, so callers never share one list
    // instance through this default.
    return callRemoteMethod(
            "ALERTING_MANAGER",
            "GET_ALERTS",
        new Callable<List<EQAlert>>() {
          public List<EQAlert> call() throws Exception {
            // Unlike the typed list getters, the proxy returns a Bundle here; alertsFromBundle
            // turns it into a list that is never null, even when the Bundle is missing or empty.
            return alertsFromBundle(alertingManager.getAlerts());
          }
        },
        new ArrayList<>());
  }

  /** Allows to retrieve application alert corresponding to the id. */
  @Nullable
  public EQApplicationVolumeAlert getApplicationVolumeAlert(final long id) {
    // The id is forwarded unchanged, and null is the default given to callRemoteMethod, matching
    // the @Nullable return; the other single-alert getters work the same way.
    return callRemoteMethod(
            "ALERTING_MANAGER",
            "GET_APPLICATION_VOLUME_ALERT",
        new Callable<EQApplicationVolumeAlert>() {
          public EQApplicationVolumeAlert call() throws Exception {
            return alertingManager.getApplicationVolumeAlert(id);
          }
        },
        null);
  }

  /** Allows to retrieve created application alerts. */
  @NonNull
  public List<EQApplicationVolumeAlert> getApplicationVolumeAlerts() {
    // The proxy's typed list is returned directly, with none of the type filtering that getAlerts
    // applies.
    return callRemoteMethod(
            "ALERTING_MANAGER",
        "GET_APPLICATION_VOLUME_ALERTS",
        new Callable<List<EQApplicationVolumeAlert>>() {
          public List<EQApplicationVolumeAlert> call() throws Exception {
            return alertingManager.getApplicationVolumeAlerts();
          }
        },
        new ArrayList<>());
  }

  /** Allows to retrieve battery alert corresponding to the id. */
  @Nullable
  public EQBatteryAlert getBatteryAlert(final long id) {
    return callRemoteMethod(
            "ALERTING_MANAGER",
            "GET_BATTERY_ALERT",
        new Callable<EQBatteryAlert>() {
          public EQBatteryAlert call() throws Exception {
            return alertingManager.getBatteryAlert(id);
          }
        },
        null);
  }

  /** Allows to retrieve created battery alerts. */
  @NonNull
  public List<EQBatteryAlert> getBatteryAlerts() {
    return callRemoteMethod(
            "ALERTING_MANAGER",
            "GET_BATTERY_ALERTS",
        new Callable<List<EQBatteryAlert>>() {
          public List<EQBatteryAlert> call() throws Exception {
            return alertingManager.getBatteryAlerts();
          }
        },
        new ArrayList<>());
  }

  /** Allows to retrieve cellular data volume alert corresponding to the id. * */
  @Nullable
  public EQCellularVolumeAlert getCellularVolumeAlert(final long id) {
    return callRemoteMethod(
            "ALERTING_MANAGER",
            "GET_CELLULAR_VOLUME_ALERT",
        new Callable<EQCellularVolumeAlert>() {
          public EQCellularVolumeAlert call() throws Exception {
            return alertingManager.getCellularVolumeAlert(id);
          }
        },
        null);
  }

  /** Allows to retrieve created cellular data volume alerts. * */
  @NonNull
  public List<EQCellularVolumeAlert> getCellularVolumeAlerts() {
    return callRemoteMethod(
            "ALERTING_MANAGER",
            "GET_CELLULAR_VOLUME_ALERTS",
        new Callable<List<EQCellularVolumeAlert>>() {
          public List<EQCellularVolumeAlert> call() throws Exception {
            return alertingManager.getCellularVolumeAlerts();
          }
        },
        new ArrayList<>());
  }

  /** Allows to retrieve no coverage alert corresponding to the id. * */
  @Nullable
  public EQNoCoverageAlert getNoCoverageAlert(final long id) {
    return callRemoteMethod(
            "ALERTING_MANAGER",
            "GET_NO_COVERAGE_ALERT",
        new Callable<EQNoCoverageAlert>() {
          public EQNoCoverageAlert call() throws Exception {
            return alertingManager.getNoCoverageAlert(id);
          }
        },
        null);
  }

  /** Allows to retrieve created no coverage alerts. * */
  @NonNull
  public List<EQNoCoverageAlert> getNoCoverageAlerts() {
    return callRemoteMethod(
            "ALERTING_MANAGER",
            "GET_NO_COVERAGE_ALERTS",
        new Callable<List<EQNoCoverageAlert>>() {
          public List<EQNoCoverageAlert> call() throws Exception {
            return alertingManager.getNoCoverageAlerts();
          }
        },
        new ArrayList<>());
  }

  /** Allows to retrieve outgoing calls duration alert corresponding to the id. * */
  @Nullable
  public EQOutgoingCallDurationAlert getOutgoingCallDurationAlert(final long id) {
    return callRemoteMethod(
            "ALERTING_MANAGER",
            "GET_OUTGOING_CALL_DURATION_ALERT",
        new Callable<EQOutgoingCallDurationAlert>() {
          public EQOutgoingCallDurationAlert call() throws Exception {
            return alertingManager.getOutgoingCallDurationAlert(id);
          }
        },
        null
    );
  }

  /** Allows to retrieve created outgoing calls duration alerts. * */
  @NonNull
  public List<EQOutgoingCallDurationAlert> getOutgoingCallDurationAlerts() {
    // As with the other list getters, the empty list is only the default argument; any list the
    // proxy returns, empty or not, is passed through unchanged.
    return callRemoteMethod(
            "ALERTING_MANAGER",
            "GET_OUTGOING_CALL_DURATION_ALERTS",
        new Callable<List<EQOutgoingCallDurationAlert>>() {
          public List<EQOutgoingCallDurationAlert> call() throws Exception {
            return alertingManager.getOutgoingCallDurationAlerts();
          }
        },
        new ArrayList<>());
  }

  /** Allows to retrieve roaming data volume alert corresponding to the id. * */
  @Nullable
  public EQRoamingVolumeAlert getRoamingVolumeAlert(final long id) {
    return callRemoteMethod(
            "ALERTING_MANAGER",
            "GET_ROAMING_VOLUME_ALERT",
        new Callable<EQRoamingVolumeAlert>() {
          public EQRoamingVolumeAlert call() throws Exception {
            return alertingManager.getRoamingVolumeAlert(id);
          }
        },
        null);
  }

  /** Allows to retrieve created roaming data volume alert. * */
  @NonNull
  public List<EQRoamingVolumeAlert> getRoamingVolumeAlerts() {
    return callRemoteMethod(
            "ALERTING_MANAGER",
            "GET_ROAMING_VOLUME_ALERTS",
        new Callable<List<EQRoamingVolumeAlert>>() {
          public List<EQRoamingVolumeAlert> call() throws Exception {
            return alertingManager.getRoamingVolumeAlerts();
          }
        },
        new ArrayList<>());
  }

  /** Allows to retrieve wifi alert corresponding to the id. * */
  @Nullable
  public EQWiFiVolumeAlert getWifiVolumeAlert(final long id) {
    return callRemoteMethod(
            "ALERTING_MANAGER",
            "GET_WIFI_VOLUME_ALERT",
        new Callable<EQWiFiVolumeAlert>() {
          public EQWiFiVolumeAlert call() throws Exception {
            return alertingManager.getWifiVolumeAlert(id);
          }
        },
        null);
  }

  /** Allows to retrieve created wifi alerts. * */
  @NonNull
  public List<EQWiFiVolumeAlert> getWifiVolumeAlerts() {
    return callRemoteMethod(
            "ALERTING_MANAGER",
            "GET_WIFI_VOLUME_ALERTS",
        new Callable<List<EQWiFiVolumeAlert>>() {
          public List<EQWiFiVolumeAlert> call() throws Exception {
            return alertingManager.getWifiVolumeAlerts();
          }
        },
        new ArrayList<>());
  }

  /** To prepare an application alert. */
  @Nullable
  public EQApplicationVolumeAlert prepareApplicationVolumeAlert() {
    return callRemoteMethod(
            "ALERTING_MANAGER",
            "PREPARE_APPLICATION_VOLUME_ALERT",
        new Callable<EQApplicationVolumeAlert>() {
          public EQApplicationVolumeAlert call() throws Exception {
            return alertingManager.prepareApplicationVolumeAlert();
          }
        },
        null
    );
  }

  /** To prepare a battery alert. */
  @Nullable
  public EQBatteryAlert prepareBatteryAlert() {
    return callRemoteMethod(
            "ALERTING_MANAGER",
            "PREPARE_BATTERY_ALERT",
        new Callable<EQBatteryAlert>() {
          public EQBatteryAlert call() throws Exception {
            return alertingManager.prepareBatteryAlert();
          }
        },
        null
    );
  }

  /** To prepare a cellular data volume alert. * */
  @Nullable
  public EQCellularVolumeAlert prepareCellularVolumeAlert() {
    return callRemoteMethod(
            "ALERTING_MANAGER",
            "PREPARE_CELLULAR_VOLUME_ALERT",
        new Callable<EQCellularVolumeAlert>() {
          public EQCellularVolumeAlert call() throws Exception {
            return alertingManager.prepareCellularVolumeAlert();
          }
        },
        null
    );
  }

  /** To prepare a no coverage alert. * */
  @Nullable
  public EQNoCoverageAlert prepareNoCoverageAlert() {
    return callRemoteMethod(
            "ALERTING_MANAGER",
            "PREPARE_NO_COVERAGE_ALERT",
        new Callable<EQNoCoverageAlert>() {
          public EQNoCoverageAlert call() throws Exception {
            return alertingManager.prepareNoCoverageAlert();
          }
        },
        null
    );
  }

  /** To prepare an outgoing calls duration alert. * */
  @Nullable
  public EQOutgoingCallDurationAlert prepareOutgoingCallDurationAlert() {
    return callRemoteMethod(
            "ALERTING_MANAGER",
            "PREPARE_OUTGOING_CALL_DURATION_ALERT",
        new Callable<EQOutgoingCallDurationAlert>() {
          public EQOutgoingCallDurationAlert call() throws Exception {
            return alertingManager.prepareOutgoingCallDurationAlert();
          }
        },
        null
    );
  }

  /** To prepare a roaming data volume alert. * */
  @Nullable
  public EQRoamingVolumeAlert prepareRoamingVolumeAlert() {
    return callRemoteMethod(
            "ALERTING_MANAGER",
            "PREPARE_ROAMING_VOLUME_ALERT",
        new Callable<EQRoamingVolumeAlert>() {
          public EQRoamingVolumeAlert call() throws Exception {
            return alertingManager.prepareRoamingVolumeAlert();
          }
        },
        null
    );
  }

  /** To remove an alert. */
  public void removeAlert(@NonNull final EQAlert alert) {
    // This wraps the alert in the same way as createOrUpdateAlert, so both methods send it under
    // the same Bundle key.
    callRemoteMethod(
            "ALERTING_MANAGER",
            "REMOVE_ALERT",
            new Callable<Void>() {
              public Void call() throws Exception {
                alertingManager.removeAlert(toBundle(alert));
                return null;
              }
            });
  }

  /** Allows to clean the usage cubes for battery. */
  public boolean clearBatteryCubes(final long timeInMillis) {
    // This has the same shape as clearVolumeCubes: the time goes through unchanged, and the false
    // default is unboxed by booleanValue().
    return callRemoteMethod(
            "ALERTING_MANAGER",
            "CLEAR_ALERTING_BATTERY_CUBES",
        new Callable<Boolean>() {
          public Boolean call() throws Exception {
            return alertingManager.clearBatteryCubes(timeInMillis);
          }
        },
            false)
        .booleanValue();
  }

  /** Allows to clean the usage cubes for voice. */
  public boolean clearVoiceCubes(final long timeInMillis) {
    return callRemoteMethod(
            "ALERTING_MANAGER",
            "CLEAR_ALERTING_VOICE_CUBES",
        new Callable<Boolean>() {
          public Boolean call() throws Exception {
            return alertingManager.clearVoiceCubes(timeInMillis);
          }
        },
            false)
        .booleanValue();
  }

  /** Allows to clean all alerting cubes. */
  public void clearCubes() {
    // Unlike the three clear methods above, this one takes no time, returns nothing, and uses the
    // overload with no default value.
    callRemoteMethod(
        "ALERTING_MANAGER",
            "CLEAR_ALERTING_CUBES",
        new Callable<Void>() {
          public Void call() throws Exception {
            alertingManager.clearCubes();
            return null;
          }
        });
  }

  /**
   * Wraps one alert as a Parcelable under "BUNDLE_KEY_ALERT"; putParcelable accepts it only
   * because EQAlert is a Parcelable type. A new Bundle is built on each call.
   */
  @NonNull
  private Bundle toBundle(@NonNull final EQAlert alert) {
    Bundle bundle = new Bundle();
    bundle.putParcelable("BUNDLE_KEY_ALERT", alert);
    return bundle;
  }

  @NonNull
  private List<EQAlert> alertsFromBundle(@Nullable final Bundle response) {
    List<EQAlert> alerts = new ArrayList<>();
    // A null response yields an empty list instead of an exception.
    if (response != null) {
      // getParcelableArrayList returns null when the key is absent, and the next check turns that
      // case into an empty list as well.
      ArrayList<Parcelable> parcelables = response.getParcelableArrayList("BUNDLE_KEY_ALERTS");
      if (parcelables != null) {
        for (Parcelable parcelable : parcelables) {
          // Elements that are not AbstractAlert instances, null entries included, are skipped. For
          // example, a response with three parcelables, one of another type, yields a list of two
          // alerts in their original order.
          if (parcelable instanceof AbstractAlert) {
            alerts.add((EQAlert) parcelable);
          }
        }
      }
    }
    return alerts;
  }
}
