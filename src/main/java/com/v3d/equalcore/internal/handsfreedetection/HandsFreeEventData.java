package com.v3d.equalcore.internal.handsfreedetection;

import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;

/**
 * A hands-free detection period, handed on as a KPI event.
 */
public interface HandsFreeEventData extends EQKpiEventInterface {
}
