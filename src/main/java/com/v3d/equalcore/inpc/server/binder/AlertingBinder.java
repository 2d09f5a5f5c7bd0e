/*
 * Exposes the alerting AIDL interface by forwarding an AlertingManager.Stub to the AlertApi
 * registered as "alerting_manager" and to the cube event store. Alerts arrive from the client as a
 * Parcelable inside a Bundle, which toAlert unpacks. They leave as typed Parcelable alert objects,
 * as ArrayLists, or as one Bundle built by toBundle. The three clear*Cubes methods bypass the
 * AlertApi and go through clearBefore, which deletes old rows from a cube table in
 * CubeDatabaseManager's event store and reports false when that store is not initialised.
 */
package com.v3d.equalcore.inpc.server.binder;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.aidl.alerting.AlertingManager;
import com.v3d.equalcore.external.manager.alerting.alert.EQAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQApplicationVolumeAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQBatteryAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQCellularVolumeAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQNoCoverageAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQOutgoingCallDurationAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQRoamingVolumeAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQWiFiVolumeAlert;
import com.v3d.equalcore.inpc.server.BaseProxy;
import com.v3d.equalcore.internal.EQKernelApi;
import com.v3d.equalcore.internal.alerting.battery.BatteryAlert;
import com.v3d.equalcore.internal.alerting.cube.volume.VolumeAlertingCube;
import com.v3d.equalcore.internal.alerting.voice.VoiceAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.AbstractAlert;
import com.v3d.equalcore.internal.api.AlertApi;
import com.v3d.equalcore.internal.cube.CubeTable;
import com.v3d.equalcore.internal.cube.exception.NotInitializedException;
import com.v3d.equalcore.internal.storage.CubeDatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class AlertingBinder extends BaseProxy {
    public AlertingBinder() {
        delegate = new AlertingManager.Stub() {

            @Override
            public boolean deleteAlert(long id) {
                return AlertingBinder.this.getAlertApi().deleteAlert(id);
            }

            @Override
            public void createOrUpdateAlert(Bundle bundle) {
                // toAlert yields null for a null bundle or for a parcelable that is not an
                // AbstractAlert. Such a request is dropped silently, with no error sent to the
                // client.
                AbstractAlert alert = toAlert(bundle);
                if (alert != null) {
                    AlertingBinder.this.getAlertApi().createOrUpdateAlert(alert);
                }
            }

            @Override
            public void removeAlert(Bundle bundle) {
                // Same silent drop as in createOrUpdateAlert when the bundle holds no
                // AbstractAlert.
                AbstractAlert alert = toAlert(bundle);
                if (alert != null) {
                    AlertingBinder.this.getAlertApi().removeAlert(alert);
                }
            }

            @Override
            public boolean isAlertActive(long id) {
                return AlertingBinder.this.getAlertApi().isAlertActive(id);
            }

            @Override
            public Bundle getAlerts() {
                // The full list travels as one Bundle under "BUNDLE_KEY_ALERTS"; see toBundle.
                return toBundle(AlertingBinder.this.getAlertApi().getAlerts());
            }

            @Override
            public EQApplicationVolumeAlert getApplicationVolumeAlert(long id) {
                // Returns the manager's object as is; the stub parcels it for the caller.
                return AlertingBinder.this.getAlertApi().getApplicationVolumeAlert(id);
            }

            @Override
            public EQBatteryAlert getBatteryAlert(long id) {
                return AlertingBinder.this.getAlertApi().getBatteryAlert(id);
            }

            @Override
            public EQCellularVolumeAlert getCellularVolumeAlert(long id) {
                return AlertingBinder.this.getAlertApi().getCellularVolumeAlert(id);
            }

            @Override
            public EQNoCoverageAlert getNoCoverageAlert(long id) {
                return AlertingBinder.this.getAlertApi().getNoCoverageAlert(id);
            }

            @Override
            public EQOutgoingCallDurationAlert getOutgoingCallDurationAlert(long id) {
                return AlertingBinder.this.getAlertApi().getOutgoingCallDurationAlert(id);
            }

            @Override
            public EQRoamingVolumeAlert getRoamingVolumeAlert(long id) {
                return AlertingBinder.this.getAlertApi().getRoamingVolumeAlert(id);
            }

            @Override
            public EQWiFiVolumeAlert getWifiVolumeAlert(long id) {
                return AlertingBinder.this.getAlertApi().getWifiVolumeAlert(id);
            }

            @Override
            public EQApplicationVolumeAlert prepareApplicationVolumeAlert() {
                // Prepared alerts are returned exactly as the manager built them; this binder
                // stores nothing.
                return AlertingBinder.this.getAlertApi().prepareApplicationVolumeAlert();
            }

            @Override
            public EQBatteryAlert prepareBatteryAlert() {
                return AlertingBinder.this.getAlertApi().prepareBatteryAlert();
            }

            @Override
            public EQCellularVolumeAlert prepareCellularVolumeAlert() {
                return AlertingBinder.this.getAlertApi().prepareCellularVolumeAlert();
            }

            @Override
            public EQNoCoverageAlert prepareNoCoverageAlert() {
                return AlertingBinder.this.getAlertApi().prepareNoCoverageAlert();
            }

            @Override
            public EQOutgoingCallDurationAlert prepareOutgoingCallDurationAlert() {
                return AlertingBinder.this.getAlertApi().prepareOutgoingCallDurationAlert();
            }

            @Override
            public EQRoamingVolumeAlert prepareRoamingVolumeAlert() {
                return AlertingBinder.this.getAlertApi().prepareRoamingVolumeAlert();
            }

            @Override
            public EQWiFiVolumeAlert prepareWifiVolumeAlert() {
                return AlertingBinder.this.getAlertApi().prepareWifiVolumeAlert();
            }

            @Override
            public void clearCubes() {
                // Forwards to resetAlerts, unlike the clear*Cubes methods below, which go to the
                // event store directly.
                AlertingBinder.this.getAlertApi().resetAlerts();
            }

            @Override
            public ArrayList<EQApplicationVolumeAlert> getApplicationVolumeAlerts() {
                // The AIDL signature demands an ArrayList, so the manager's List is cast. The cast
                // holds only when the manager returns an ArrayList instance, otherwise
                // ClassCastException is thrown. The same applies to the six getters that follow.
                return (ArrayList<EQApplicationVolumeAlert>) AlertingBinder.this.getAlertApi().getApplicationVolumeAlerts();
            }

            @Override
            public ArrayList<EQBatteryAlert> getBatteryAlerts() {
                return (ArrayList<EQBatteryAlert>) AlertingBinder.this.getAlertApi().getBatteryAlerts();
            }

            @Override
            public ArrayList<EQCellularVolumeAlert> getCellularVolumeAlerts() {
                return (ArrayList<EQCellularVolumeAlert>) AlertingBinder.this.getAlertApi().getCellularVolumeAlerts();
            }

            @Override
            public ArrayList<EQNoCoverageAlert> getNoCoverageAlerts() {
                return (ArrayList<EQNoCoverageAlert>) AlertingBinder.this.getAlertApi().getNoCoverageAlerts();
            }

            @Override
            public ArrayList<EQOutgoingCallDurationAlert> getOutgoingCallDurationAlerts() {
                return (ArrayList<EQOutgoingCallDurationAlert>) AlertingBinder.this.getAlertApi().getOutgoingCallDurationAlerts();
            }

            @Override
            public ArrayList<EQRoamingVolumeAlert> getRoamingVolumeAlerts() {
                return (ArrayList<EQRoamingVolumeAlert>) AlertingBinder.this.getAlertApi().getRoamingVolumeAlerts();
            }

            @Override
            public ArrayList<EQWiFiVolumeAlert> getWifiVolumeAlerts() {
                return (ArrayList<EQWiFiVolumeAlert>) AlertingBinder.this.getAlertApi().getWifiVolumeAlerts();
            }

            @Override
            public boolean hasAlert(long aLong) {
                return AlertingBinder.this.getAlertApi().hasAlert(aLong);
            }

            @Override
            public boolean clearVolumeCubes(long timeInMillis) {
                // Each of these three methods selects one cube table by class (VolumeAlertingCube,
                // BatteryAlert, VoiceAlert) and passes timeInMillis unchanged as the cutoff.
                return clearBefore(VolumeAlertingCube.class, timeInMillis);
            }

            @Override
            public boolean clearBatteryCubes(long timeInMillis) {
                return clearBefore(BatteryAlert.class, timeInMillis);
            }

            @Override
            public boolean clearVoiceCubes(long timeInMillis) {
                return clearBefore(VoiceAlert.class, timeInMillis);
            }
        };
    }

    /**
     * Deletes the rows of one alerting cube dated before the given time; false when the cubes are
     * not ready yet.
     */
    private static boolean clearBefore(Class<? extends CubeTable> table, long timeInMillis) {
        // A NotInitializedException anywhere in this chain turns into false; any other unchecked
        // exception is not caught here and propagates.
        try {
            CubeDatabaseManager.getInstance().getEventStore().getTable(table).clearBefore(timeInMillis);
            return true;
        } catch (NotInitializedException e) {
            return false;
        }
    }

    private AlertApi getAlertApi() {
        // Fetched by key on each call; the cast assumes the registered manager implements
        // AlertApi.
        return (AlertApi) EQKernelApi.getManager("alerting_manager");
    }

    @Override
    protected Object createDelegate() {
        return delegate;
    }

    @Nullable
    private AbstractAlert toAlert(@Nullable Bundle bundle) {
        if (bundle != null) {
            // The Bundle is unparcelled with this class's loader. Without it the default loader
            // may not find the alert classes, and reading the Parcelable would fail.
            bundle.setClassLoader(AlertingBinder.class.getClassLoader());

            // Reads the alert stored under "BUNDLE_KEY_ALERT". A missing key yields null, which
            // fails the instanceof test below.
            EQAlert alert = bundle.getParcelable("BUNDLE_KEY_ALERT");
            // Only AbstractAlert subclasses are accepted because the AlertApi calls take that
            // type; any other EQAlert gives null.
            if (alert instanceof AbstractAlert) {
                return (AbstractAlert) alert;
            }
        }
        return null;
    }

    @NonNull
    private Bundle toBundle(@NonNull List<AbstractAlert> alerts) {
        Bundle bundle = new Bundle();
        // The raw ArrayList cast requires the manager's list to be an ArrayList, else
        // ClassCastException is thrown. The list is stored under "BUNDLE_KEY_ALERTS", the key the
        // client reads.
        bundle.putParcelableArrayList("BUNDLE_KEY_ALERTS", (ArrayList) alerts);
        return bundle;
    }
}
