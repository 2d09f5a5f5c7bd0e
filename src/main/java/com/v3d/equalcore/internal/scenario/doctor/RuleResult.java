/*
 * Outcome of one rule or of a whole chain: either accepted with reason NONE, or rejected with the
 * reason that stopped it.
 */
package com.v3d.equalcore.internal.scenario.doctor;

import androidx.annotation.NonNull;

public final class RuleResult {

    private final boolean accepted;

    @NonNull
    private final RejectedReason reason;

    /**
     * Private so results come only from success() and rejected(); success() always pairs accepted
     * with NONE.
     */
    private RuleResult(boolean accepted, @NonNull RejectedReason reason) {
        this.accepted = accepted;
        this.reason = reason;
    }

    public static RuleResult success() {
        return new RuleResult(true, RejectedReason.NONE);
    }

    @NonNull
    public RejectedReason getReason() {
        return reason;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public static RuleResult rejected(@NonNull RejectedReason reason) {
        return new RuleResult(false, reason);
    }
}
