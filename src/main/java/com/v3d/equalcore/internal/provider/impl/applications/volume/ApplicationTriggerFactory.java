/*
 * Builds the list of triggers that drive application volume collection, choosing which trigger
 * kinds to create from flags fixed at construction. The caller passes one TriggerStateListener to
 * createTriggers, and every trigger created gets that same listener plus whichever of the context,
 * KPI provider service or SIM wrapper it needs. Nothing is cached, so each call to createTriggers
 * builds new trigger objects in a new list.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.Trigger;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.TriggerListFactory;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.TriggerStateListener;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.triggers.AppOpsUsageTrigger;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.triggers.BearerGenerationTrigger;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.triggers.DataTrigger;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.triggers.RoamingTrigger;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.triggers.TetheringStatusTrigger;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;

import java.util.ArrayList;

/**
 *  create triggers
 */
class ApplicationTriggerFactory implements TriggerListFactory {

    /**
     *  current context
     */
    @NonNull
    private final Context context;

    /**
     *  kpi provider
     */
    @NonNull
    private final KpiProviderService provider;

    /**
     * bearer generation trigger is enabled
     */
    private final boolean bearerGenerationEnabled;

    /**
     * roaming trigger is enabled
     */
    private final boolean roamingEnabled;

    /**
     *    tethering is enabled
     */
    private final boolean tetheringEnabled;

    /**
     *    data trigger mode : -1 disables the data trigger
     */
    private final int dataTriggerMode;

    /**
     *     helper for sim identifier
     */
    @NonNull
    private final SimInformationWrapper simManager;

    /**
     *  create class
     * @param context : context
     * @param provider : kpi provider available
     * @param bearerGenerationEnabled : enable bearer generation trigger
     */
    ApplicationTriggerFactory(@NonNull final Context context, @NonNull final KpiProviderService provider, final boolean bearerGenerationEnabled, final boolean tetheringEnabled,
                              final boolean roamingEnabled, final int dataTriggerMode, @NonNull final SimInformationWrapper simManager) {
        // Parameters arrive in the order bearer, tethering, roaming, so callers must pass
        // tethering before roaming even though the fields are declared the other way round.
        this.context = context;
        this.provider = provider;
        this.bearerGenerationEnabled = bearerGenerationEnabled;
        this.roamingEnabled = roamingEnabled;
        this.tetheringEnabled = tetheringEnabled;
        this.dataTriggerMode = dataTriggerMode;
        this.simManager = simManager;
    }

    @NonNull
    @Override
    public ArrayList<Trigger> createTriggers(@NonNull final TriggerStateListener listener) {
        // A new list on every call; on devices below API 21, with all three flags off and
        // dataTriggerMode at -1, it comes back empty.
        final ArrayList<Trigger> triggers = new ArrayList<>();
        // The app-ops usage trigger ignores every flag and depends only on the API level, so when
        // present it is always the first element.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            triggers.add(new AppOpsUsageTrigger(context,listener));
        }

        if (bearerGenerationEnabled) {
            triggers.add(new BearerGenerationTrigger(provider,listener));
        }
        if (tetheringEnabled) {
            triggers.add(new TetheringStatusTrigger(provider,simManager,listener));
        }
        if (roamingEnabled) {
            triggers.add(new RoamingTrigger(provider, listener));
        }
        // Any mode other than -1 creates the data trigger, and only the value 1 passes true as its
        // boolean argument; for example mode 0 or mode 2 both create it with false.
        if (dataTriggerMode != -1) {
            triggers.add(new DataTrigger(provider,simManager,dataTriggerMode == 1, listener));
        }
        return triggers;
    }
}
