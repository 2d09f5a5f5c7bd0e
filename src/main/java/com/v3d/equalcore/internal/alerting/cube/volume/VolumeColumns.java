/*
 * Produces the UP_VOLUME and DOWN_VOLUME cube values for an application volume event, summed with
 * Aggregates.addLong, in the same three-per-day layout (Mobile, Roaming, Wifi) as the dimensions
 * in VolumeAlertingDimensions. The event's whole upload or download volume is assigned to a single
 * techno and placed only on the entries for the day key equal to the event start; every other
 * entry is 0. Both values apply the same ".*" package filter and return null for such events.
 */
package com.v3d.equalcore.internal.alerting.cube.volume;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.data.light.EQApplicationVolumeDataLight;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.cube.Aggregates;
import com.v3d.equalcore.internal.cube.Column;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Value;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * CubeTable Columns for this alert engine.
 *
 */
final class VolumeColumns {

    // The up volume as a Long
    public static final Value<Long> UP_VOLUME = new Value<Long>("UP_VOLUME", Aggregates.addLong, 0L) {
        @Override
        public List<Long> getValues(@NonNull CubeEvent event) {
            EQApplicationVolumeDataLight data = (EQApplicationVolumeDataLight) event;
            if (data.getPackageName().endsWith(".*")) {
                EQLog.d("CubeHelper", String.format(Locale.US,
                        "[%s] Ignoring %s event due to %s aggregated package name. %s",
                        getColumnName(), data.getClass().getSimpleName(), data.getPackageName(), data));
                return null;
            }

            List<Long> values = new ArrayList<>();
            Date start = new Date(data.getDate());
            Map<Date, Long> splitList = Column.splitByInterval(start, data.getDuration(), Calendar.DATE);
            long mobileAmount = 0, roamingAmount = 0, wifiAmount = 0;
            EQNetworkGeneration generation = data.getGeneration();
            // A WIFI generation wins over the roaming flag, so a roaming Wi-Fi event is counted as
            // Wifi; only non-Wi-Fi events are split between Roaming and Mobile.
            if (generation == EQNetworkGeneration.WIFI) {
                wifiAmount = data.getUploadVolume();
            } else if (data.isRoaming()) {
                roamingAmount = data.getUploadVolume();
            } else {
                mobileAmount = data.getUploadVolume();
            }
            // The amounts go to the day where the event starts only; the other days get 0 so the
            // summed volume is counted once.
            for (Date day : splitList.keySet()) {
                // Example: 500 bytes uploaded while roaming, over an event spanning two days,
                // gives 0, 500, 0 for the key equal to start and 0, 0, 0 for the other key; if no
                // key equals start every entry is 0.
                boolean first = day.equals(start);
                values.add(first ? mobileAmount : 0L);
                values.add(first ? roamingAmount : 0L);
                values.add(first ? wifiAmount : 0L);
            }
            return values;
        }
    };

    // The down volume as a Long
    public static final Value<Long> DOWN_VOLUME = new Value<Long>("DOWN_VOLUME", Aggregates.addLong, 0L) {
        @Override
        public List<Long> getValues(@NonNull CubeEvent event) {
            EQApplicationVolumeDataLight data = (EQApplicationVolumeDataLight) event;
            if (data.getPackageName().endsWith(".*")) {
                EQLog.d("CubeHelper", String.format(Locale.US,
                        "[%s] Ignoring %s event due to %s aggregated package name. %s",
                        getColumnName(), data.getClass().getSimpleName(), data.getPackageName(), data));
                return null;
            }

            List<Long> values = new ArrayList<>();
            Date start = new Date(data.getDate());
            Map<Date, Long> splitList = Column.splitByInterval(start, data.getDuration(), Calendar.DATE);
            long mobileAmount = 0, roamingAmount = 0, wifiAmount = 0;
            EQNetworkGeneration generation = data.getGeneration();
            // Same classification as UP_VOLUME; the two must stay identical so the up and down
            // volume of an event land on the same row.
            if (generation == EQNetworkGeneration.WIFI) {
                wifiAmount = data.getDownloadVolume();
            } else if (data.isRoaming()) {
                roamingAmount = data.getDownloadVolume();
            } else {
                mobileAmount = data.getDownloadVolume();
            }
            for (Date day : splitList.keySet()) {
                boolean first = day.equals(start);
                values.add(first ? mobileAmount : 0L);
                values.add(first ? roamingAmount : 0L);
                values.add(first ? wifiAmount : 0L);
            }
            return values;
        }
    };
}
