/*
 * Defines the cube dimensions that turn CellSample events into keys: the sample date truncated to
 * UTC midnight, and the CID, LAC/TAC and PSC/PCI of its cell as longs. Each getValues returns null
 * for events that are not CellSample. The three cell columns also return null, not an empty list,
 * when their field is absent. The second constructor argument differs, 0L for the date and -1L for
 * the cell fields.
 */
package com.v3d.equalcore.internal.provider.impl.radio.monitoring.v2.storage;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Dimension;

import java.util.TimeZone;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Group of {@link Dimension} for cell samples
 */
public class CellColumns {

    /**
     * Buckets samples by UTC day. The calendar is in UTC when the instant is set, so its fields are
     * UTC ones and zeroing them yields midnight of the UTC date, not the local one.
     */
    public static final Dimension dateColumn = new Dimension<Long>("DATE", 0L) {
        // The instant is read in UTC, then hour, minute, second and millisecond are zeroed. For
        // example, 90000000 ms (25 hours after the epoch) yields 86400000.
        @Override
        public List<Long> getValues(@NonNull CubeEvent event) {
            List<Long> values = null;
            if (event instanceof CellSample) {
                CellSample sample = (CellSample) event;
                values = new ArrayList<>(1);
                // Keep only UTC date (midnight)
                Calendar instance = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"));
                instance.setTime(sample.getDate());
                instance.set(Calendar.HOUR_OF_DAY, 0);
                instance.set(Calendar.MINUTE, 0);
                instance.set(Calendar.SECOND, 0);
                instance.set(Calendar.MILLISECOND, 0);
                values.add(instance.getTimeInMillis());
            }
            return values;
        }
    };


    static final Dimension cidColumn = new Dimension<Long>("CID", -1L) {
        @Override
        public List<Long> getValues(@NonNull CubeEvent event) {
            List<Long> values = null;
            if (event instanceof CellSample) {
                CellSample sample = (CellSample) event;
                values = new ArrayList<>(1);
                Integer cid = sample.getCellInformation().getCid();
                if (cid != null) {
                    // The Integer value is widened to long to match the Dimension<Long> type.
                    values.add((long) cid);
                } else {
                    // The list is replaced by null, so a missing CID gives no value at all rather
                    // than an empty list.
                    values = null;
                }
            }
            return values;
        }
    };

    static final Dimension lacColumn = new Dimension<Long>("LAC", -1L) {
        @Override
        public List<Long> getValues(@NonNull CubeEvent event) {
            List<Long> values = null;
            if (event instanceof CellSample) {
                CellSample sample = (CellSample) event;
                values = new ArrayList<>(1);
                // Reads getLacTac, so this single LAC column holds either a LAC or a TAC,
                // whichever the cell information carries.
                Integer lac = sample.getCellInformation().getLacTac();
                if (lac != null) {
                    values.add((long) lac);
                } else {
                    values = null;
                }
            }
            return values;
        }
    };

    static final Dimension pscColumn = new Dimension<Long>("PSC", -1L) {
        @Override
        public List<Long> getValues(@NonNull CubeEvent event) {
            List<Long> values = null;
            if (event instanceof CellSample) {
                CellSample sample = (CellSample) event;
                values = new ArrayList<>(1);
                // Reads getPscPci, so the PSC column holds either a PSC or a PCI.
                Integer psc = sample.getCellInformation().getPscPci();
                if (psc != null) {
                    values.add((long) psc);
                } else {
                    values = null;
                }
            }

            return values;
        }
    };

}
