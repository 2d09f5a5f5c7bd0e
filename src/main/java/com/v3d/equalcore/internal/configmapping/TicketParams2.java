/*
 * Bundles a ticket configuration with its session id, enabled flag and roaming mode, and serves as
 * a Criteria2 that is always active. matches is looser than equals because it compares only the
 * session id and the ticket configuration. Two params that differ only in the enabled flag or the
 * roaming mode therefore match each other, yet are not equal.
 */
package com.v3d.equalcore.internal.configmapping;

import androidx.annotation.NonNull;

import com.v3d.android.library.ticket.configuration.TicketConfiguration;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.scenario.criteria.Criteria2;

public class TicketParams2 implements Criteria2 {
  private final int sessionId;
  private final boolean enabled;
  @NonNull private final TicketConfiguration ticketConfiguration;
  private final RoamingMode roamingMode;

  public TicketParams2(
      @NonNull TicketConfiguration ticketConfiguration,
      int sessionId,
      boolean enabled,
      @NonNull RoamingMode roamingMode) {
    this.ticketConfiguration = ticketConfiguration;
    this.sessionId = sessionId;
    this.enabled = enabled;
    this.roamingMode = roamingMode;
  }

  /**
   * Returns false for any criteria that is not a TicketParams2, null included, because instanceof
   * is false for null.
   */
  @Override
  public boolean matches(Criteria2 criteria) {
    if (criteria instanceof TicketParams2) {
      TicketParams2 ticketParams = (TicketParams2) criteria;
      return ticketParams.sessionId == sessionId
          && ticketParams.ticketConfiguration.equals(ticketConfiguration);
    }
    return false;
  }

  public int getSessionId() {
    return sessionId;
  }

  public RoamingMode getRoamingMode() {
    return roamingMode;
  }

  @NonNull
  public TicketConfiguration getTicketConfiguration() {
    return ticketConfiguration;
  }

  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The exact class check means a subclass instance is never equal to a TicketParams2, even with
    // identical fields.
    if (o == null || TicketParams2.class != o.getClass()) return false;

    TicketParams2 that = (TicketParams2) o;

    if (sessionId != that.sessionId) return false;
    if (enabled != that.enabled) return false;
    if (!ticketConfiguration.equals(that.ticketConfiguration)) return false;
    return roamingMode == that.roamingMode;
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal objects always get equal hash
    // codes. A null roamingMode contributes 0.
    int result = ticketConfiguration.hashCode();
    result = 31 * result + sessionId;
    result = 31 * result + (enabled ? 1 : 0);
    result = 31 * result + (roamingMode != null ? roamingMode.hashCode() : 0);
    return result;
  }

  @Override
  public boolean isActive() {
    return true;
  }
}
