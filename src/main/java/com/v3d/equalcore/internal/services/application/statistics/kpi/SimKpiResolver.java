/*
 * Builds the SIM part of a statistics KPI from a subscriber id. The id is compared with the
 * subscriber id of each SIM the wrapper knows. On a match, the provider service fills the part for
 * that SIM's slot. Otherwise the raw id is kept as IMSI, unless the anonymous filter says IMSI
 * must be hidden.
 */
package com.v3d.equalcore.internal.services.application.statistics.kpi;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.anonymous.AnonymousFilter;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.utils.OptionalValue;

import java.util.List;

public class SimKpiResolver {

    @NonNull
    private final KpiProviderService kpiProviderService;

    @NonNull
    private final SimInformationWrapper simInfoWrapper;

    public SimKpiResolver(@NonNull KpiProviderService kpiProviderService, @NonNull SimInformationWrapper simInfoWrapper) {
        this.kpiProviderService = kpiProviderService;
        this.simInfoWrapper = simInfoWrapper;
    }

    @NonNull
    EQSimKpiPart resolveSim(@NonNull String subscriberId) {

        EQSimKpiPart simPart = new EQSimKpiPart();

        // Blank or whitespace-only ids skip every lookup and return an empty part.
        if(!subscriberId.trim().equals("")) {

            final OptionalValue<SimIdentifier> simIdentifier = findSimIdentifier(subscriberId, simInfoWrapper.getSimIdentifiers());

            if(simIdentifier.isPresent()) {
                // The part returned by the provider replaces the local one, so that object is what
                // the caller gets.
                simPart = kpiProviderService.fillKpiForSlot(simIdentifier.getOrThrow().getSlotIndex(), simPart);

            } else if(!simInfoWrapper.getAnonymousFilter().shouldBeAnonymous(AnonymousFilter.IMSI)) {
                simPart.setImsi(subscriberId);
            }
        }

        return simPart;
    }

    @NonNull
    private OptionalValue<SimIdentifier> findSimIdentifier(@NonNull String subscriberId, @NonNull List<SimIdentifier> identifiers) {

        // The first identifier whose subscriber id equals the given one wins; an empty list gives
        // an empty OptionalValue.
        for (SimIdentifier identifier : identifiers) {
            if(subscriberId.equals(simInfoWrapper.getSubscriberId(identifier))) {
                return new OptionalValue<>(identifier);
            }
        }

        return new OptionalValue<>();
    }
}
