package com.v3d.equalcore.internal.scenario;

import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.EQFtpKpi;
import com.v3d.equalcore.internal.kpi.base.EQHttpKpi;
import com.v3d.equalcore.internal.kpi.base.EQVideoKpi;
import com.v3d.equalcore.internal.kpi.base.EQWebKpi;
import com.v3d.equalcore.internal.kpi.base.ScoringKpi;
import com.v3d.equalcore.internal.kpi.base.ShooterKpi;

/**
 * An instance holds only the retry flag, and the no-argument constructor leaves it disabled. The
 * static checks classify a KPI by its termination code.
 */
public final class RetryPolicy {
    private final boolean retryEnabled;

    public RetryPolicy() {
        this(false);
    }

    public RetryPolicy(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
    }

    public boolean getRetryEnabled() {
        return retryEnabled;
    }

    /**
     * Check if a given KPI can be retried based on the termination code and the number of retries
     */
    static boolean isRetriable(@Nullable EQKpiInterface kpi, int retryCount) {
        // A null KPI never qualifies. Only server or timeout terminations qualify, and retryCount
        // 0, 1 and 2 pass while 3 or more stops further retries.
        return kpi != null && (isTerminatedByServer(kpi) || isTerminatedByTimeout(kpi)) && retryCount < 3;
    }

    /**
     * Returns false for a missing KPI, or for a KPI terminated by timeout while retry is enabled
     *
     * @param kpi KPI instance
     */
    boolean isRetainable(@Nullable EQKpiInterface kpi) {
        // With retry disabled, every non-null KPI is retained. With retry enabled, a timed-out KPI
        // is not retained, while a server-terminated one still is.
        return kpi != null && !(isTerminatedByTimeout(kpi) && retryEnabled);
    }

    /**
     * Returns true if the KPI's termination code is 2, else returns false
     */
    public static boolean isTerminatedByServer(@Nullable EQKpiInterface kpi) {
        // Only these six KPI types are inspected. Any other type, or null (instanceof is false for
        // null), returns false.
        if (kpi instanceof EQWebKpi) {
            return ((EQWebKpi) kpi).getTerminationCode() == 2;
        } else if (kpi instanceof EQHttpKpi) {
            return ((EQHttpKpi) kpi).getTerminationCode() == 2;
        } else if (kpi instanceof EQFtpKpi) {
            return ((EQFtpKpi) kpi).getTerminationCode() == 2;
        } else if (kpi instanceof EQVideoKpi) {
            return ((EQVideoKpi) kpi).getTerminationCode() == 2;
        } else if (kpi instanceof ShooterKpi) {
            return ((ShooterKpi) kpi).getTerminationCode() == 2;
        } else if (kpi instanceof ScoringKpi) {
            return ((ScoringKpi) kpi).getTerminationCode() == 2;
        }

        return false;
    }

    /**
     * Returns true if the KPI's termination code is 5, else returns false
     */
    public static boolean isTerminatedByTimeout(@Nullable EQKpiInterface kpi) {
        // This must list the same types as isTerminatedByServer. A KPI type added to only one of
        // them is classified by only that check.
        if (kpi instanceof EQWebKpi) {
            return ((EQWebKpi) kpi).getTerminationCode() == 5;
        } else if (kpi instanceof EQHttpKpi) {
            return ((EQHttpKpi) kpi).getTerminationCode() == 5;
        } else if (kpi instanceof EQFtpKpi) {
            return ((EQFtpKpi) kpi).getTerminationCode() == 5;
        } else if (kpi instanceof EQVideoKpi) {
            return ((EQVideoKpi) kpi).getTerminationCode() == 5;
        } else if (kpi instanceof ShooterKpi) {
            return ((ShooterKpi) kpi).getTerminationCode() == 5;
        } else if (kpi instanceof ScoringKpi) {
            return ((ScoringKpi) kpi).getTerminationCode() == 5;
        }

        return false;
    }
}
