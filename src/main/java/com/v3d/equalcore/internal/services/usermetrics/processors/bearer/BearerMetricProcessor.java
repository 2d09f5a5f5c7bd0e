/*
 * Watches radio bearer and network-state events, stores the mobile network generation of each one
 * in the bearer cube, and sends a KPI when that generation exceeds the value getValue derives from
 * the last 30 days of stored rows, or when there is no such value. start and stop hand this
 * callback to the provider service through updateProviders and notifyProviders. Each accepted
 * event reads getValue before storing its snapshot asynchronously, and the insert listener runs
 * the comparison only once the row is written.
 */
package com.v3d.equalcore.internal.services.usermetrics.processors.bearer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.CubeTable;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderCallback;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.services.usermetrics.cubes.bearer.BearerSnapshot;
import com.v3d.equalcore.internal.services.usermetrics.cubes.bearer.BestCustomerBearerMetricCube;
import com.v3d.equalcore.internal.services.usermetrics.cubes.bearer.BestCustomerBearerMetricCubeSelector;
import com.v3d.equalcore.internal.usermetrics.bearer.select.CellularNetworkFilter;
import com.v3d.equalcore.internal.usermetrics.bearer.select.MaxValueSelector;
import com.v3d.equalcore.internal.usermetrics.bootkpi.BootKpiSender;
import com.v3d.equalcore.internal.usermetrics.processor.UserMetricsProcessor;
import com.v3d.equalcore.internal.utils.EnumConverter;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Monitor the best generation for this device
 */
public class BearerMetricProcessor implements UserMetricsProcessor, KpiProviderCallback {

    /**
     * Used both as the log tag and as the value returned by getIdentifier.
     */
    private static final String FEATURE_IDENTIFIER = "BearerMetricProcessor";


    @NonNull
    private final BestCustomerBearerMetricCube bearerCube;

    /**
     * Reduces the generations read by selector to the single value returned by getValue.
     */
    @NonNull
    private final MaxValueSelector timeBucketer;

    @NonNull
    private final BestCustomerBearerMetricCubeSelector selector;

    /**
     * Called only from onGenerationChanged, with a 0 argument and the provider service's device
     * info.
     */
    @NonNull
    private final BootKpiSender recorder;


    @NonNull
    private final KpiProviderService eventRegistry;

    @NonNull
    private final CellularNetworkFilter radioFilter;


    public BearerMetricProcessor(
            @NonNull CellularNetworkFilter radioFilter,
            @NonNull MaxValueSelector timeBucketer,
            @NonNull BestCustomerBearerMetricCube cube,
            @NonNull BestCustomerBearerMetricCubeSelector selector,
            @NonNull BootKpiSender kpiSender,
            @NonNull KpiProviderService providerService
    ) {
        this.radioFilter = radioFilter;

        this.timeBucketer = timeBucketer;

        this.bearerCube = cube;
        this.selector = selector;

        this.recorder = kpiSender;

        this.eventRegistry = providerService;
    }

    @Override
    public void start() {
        EQLog.v(FEATURE_IDENTIFIER, "startMonitoring()");

        eventRegistry.updateProviders(this);
    }

    /**
     * Only these two event types are requested; onKpiEvent checks the same pair again before
     * acting.
     */
    @NonNull
    @Override
    public HashSet<EQKpiEvents> getEvents() {
        return new HashSet<EQKpiEvents>() {
            {
                add(EQKpiEvents.RADIO_BEARER_CHANGED);
                add(EQKpiEvents.RADIO_NETSTAT_CHANGED);
            }
        };
    }

    @Override
    public void stop() {
        EQLog.v(FEATURE_IDENTIFIER, "stopMonitoring()");

        eventRegistry.notifyProviders(this);
    }

    @Override
    public Integer getValue() {

        // The current time closes the selector's window, so only rows dated within the 30 days
        // before now count; with expectedCount 1 an empty window gives selectMax an empty list.
        long cubeTime = System.currentTimeMillis();

        ArrayList<Integer> times = selector.selectGenerations(cubeTime, 1);

        return timeBucketer.selectMax(times);
    }

    public void onGenerationChanged(@Nullable Integer previousValue, int newValue) {

        EQLog.v(FEATURE_IDENTIFIER, "Detect changes : old value = " + previousValue + ", new value = " + newValue);

        // A send happens on the first known generation or on a rise: previous 3 and new 4 sends,
        // while previous 4 and new 4 or 3 does not.
        if (previousValue == null || newValue > previousValue) {

            recorder.send(0, eventRegistry.getDeviceInfo());
        }
    }


    @Override
    public void onKpiEvent(EQKpiEvents event, long timeStamp, boolean isValidDevice, EQKpiEventInterface eventInterface, EQSnapshotKpi snapshotKpi) {

        // Events of other types, or whose radio info radioFilter does not accept as mobile, are
        // ignored and nothing is stored.
        if ((event == EQKpiEvents.RADIO_BEARER_CHANGED || event == EQKpiEvents.RADIO_NETSTAT_CHANGED)
                && radioFilter.isMobileNetwork(snapshotKpi.getRadioInfo())) {

            // Read before storeAsync so the comparison is made against rows stored before this
            // snapshot rather than one that includes it.
            Integer previousValue = getValue();

            int technology =
                    EnumConverter.NetworkGenerationConverter.detailedGenerationToCode(
                            snapshotKpi.getRadioInfo().getProtoTechnologyNorm());

            final BearerSnapshot snapshot =
                    new BearerSnapshot(timeStamp, technology);

            // The listener captures previousValue and technology; onGenerationChanged runs only
            // after the insert completes, and a failed insert only logs through onError.
            BearerMetricProcessor.GenerationInsertListener insertListener =
                    new BearerMetricProcessor.GenerationInsertListener() {

                        @Override
                        public void onComplete(CubeEvent item, long id) {

                            super.onComplete(item, id);

                            onGenerationChanged(previousValue, technology);
                        }
                    };

            // The "DATE" argument names the same column as DateDimensions.dateDimension.
            bearerCube.storeAsync(snapshot, "DATE", insertListener);
        }
    }

    @androidx.annotation.Nullable
    @Override
    public String getIdentifier() {
        return FEATURE_IDENTIFIER;
    }


    /**
     * This class is used to capture the action result of inserting in database
     */
    class GenerationInsertListener extends CubeTable.Callback2 {

        @Override
        public void onComplete(CubeEvent item, long id) {
            super.onComplete(item, id);
        }

        @Override
        public void onError(String message) {
            super.onError(message);

            // A failure is logged and otherwise dropped, so no KPI is sent for a snapshot that was
            // not stored.
            EQLog.w(FEATURE_IDENTIFIER, "onInsertionFailed : " + message);
        }
    }
}
