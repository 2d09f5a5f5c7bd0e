/*
 * Turns a TicketParams2 with a positive session id into a RoamingModeCriteria. Any other
 * TicketParams2 gives an empty one.
 */
package com.v3d.equalcore.internal.scheduling.mapper;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.configmapping.TicketParams2;
import com.v3d.equalcore.internal.scheduling.criteria.RoamingModeCriteria;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * Class mapping TicketParams2 to RoamingModeCriteria.
 */
public class CellTaskMapper {

    /** Mapping TicketParams2 to RoamingModeCriteria */
    @NonNull
    public RoamingModeCriteria toCellTask(@NonNull TicketParams2 ticketParams) {

        // The session id is used as a delay in seconds: 30 gives a minimum latency of 30000 ms. A
        // zero or negative id yields the empty RoamingModeCriteria.
        if(ticketParams.getSessionId() > 0) {
            // Building criterion
            ScheduleCriteria criteria = new ScheduleCriteria();
            criteria.setMinimumLatency(ticketParams.getSessionId() * 1000);
            criteria.setIsExactTimeRequired(false);
            criteria.setRequiredNetworkType(1);
            return new RoamingModeCriteria(ticketParams.isActive(), ticketParams.getSessionId(), ticketParams.isEnabled(), ticketParams.getRoamingMode(), criteria);
        }

        return new RoamingModeCriteria();
    }
}
