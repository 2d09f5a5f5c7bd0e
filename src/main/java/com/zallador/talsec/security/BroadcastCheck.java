/*
 * Check whose activation and reporting both follow the broadcast-check action in the broadcaster's
 * state; a subclass supplies a CheckPlan, and runChecks turns it into a recorded check, an
 * optional action report and an optional local delivery.
 */
package com.zallador.talsec.security;

public abstract class BroadcastCheck
    extends
    BaseCheck {

  public static final String label
      = Dbg.decode("");

  public final Broadcaster broadcaster;

  public BroadcastCheck(SecurityMonitor monitor,
                        Broadcaster broadcaster) {
    super(monitor);
    this.broadcaster = broadcaster;
  }

  @Override
  public boolean isActive() {
    ConfigContract.BroadcastState state = broadcaster.getState();
    return isActiveFor(state.getBroadcastCheckAction());
  }

  @Override
  public boolean isSilent() {
    return false;
  }

  /**
   * Always records the plan first; the broadcast and local branches are independent, so one plan
   * can trigger both, either or neither.
   */
  public void runChecks(CheckPlan plan) {
    check(Dbg.decode(""), plan);

    if (plan.needsBroadcast()) {
      reportAction(Dbg.decode(Dbg.unwrap("")), broadcaster.getState().getBroadcastCheckAction());
    }

    if (plan.needsLocal()) {
      broadcaster.onResult(
          broadcaster.getState().getBroadcastCheckAction(),
          Dbg.decode(Dbg.unwrap(""))
      );
    }
  }
}
