package com.v3d.equalcore.internal.kpi.format;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.internal.provider.EQKpiEvents;

import java.util.HashSet;

/**
 * Both methods throw NullPointerException on every call, so no caller can get a value from this
 * class.
 */
public class KpiSource {

    /**
     * @return EQService; this class has no implementation and always throws a NullPointerException
     */
    @NonNull
    public EQService getService() {
        throw null;
    }

    /**
     * @return event set; this class has no implementation and always throws a NullPointerException
     */
    public HashSet<EQKpiEvents> getEvents() {
        throw null;
    }
}
