package com.v3d.equalcore.internal.config.guard;

import com.v3d.equalcore.internal.guard.rules.BaseProvider;

/**
 * Receives protection changes and alerts raised by guard rules.
 */
public interface GuardAlertListener {

    void notifyChange(BaseProvider rule,int protectionType);

    /**
     * Returns whether the alert should go ahead for this rule and state.
     */
    boolean isChangeAllowed(BaseProvider rule, int state);
}
