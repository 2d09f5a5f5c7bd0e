/*
 * Silent check driven by the settings-check action: runChecks stores as flagOne whether the plan
 * needs local delivery, records the plan, reports the action for broadcasts and forwards it to the
 * broadcaster for local delivery.
 */
package com.zallador.talsec.security;

/***
 * Settings change the state of some flag when some condition occurs.
 */
public abstract class SettingsCheck extends BaseCheck {

  public static final String checkLabel = Dbg.decode("");
  public static final String reportLabel = Dbg.decode(Dbg.unwrap(""));

  public final SettingsStore store;
  public final Broadcaster broadcaster;

  public SettingsCheck(SecurityMonitor monitor,
                       SettingsStore store,
                       Broadcaster broadcaster) {
    super(monitor);
    this.store = store;
    this.broadcaster = broadcaster;
  }

  @Override
  public boolean isActive() {
    ConfigContract.BroadcastState state = broadcaster.getState();
    return isActiveFor(state.getSettingsCheckAction());
  }

  @Override
  public boolean isSilent() {
    return true;
  }

  public void runChecks(CheckPlan plan) {
    // Written before check runs, so flagOne reflects the latest plan even if a later step throws.
    setFlag(plan.needsLocal());
    check(Dbg.decode(""), plan);

    if (plan.needsBroadcast()) {
      ConfigContract.BroadcastState state = broadcaster.getState();
      reportAction(Dbg.decode(Dbg.unwrap("")), state.getSettingsCheckAction());
    }

    if (plan.needsLocal()) {
      broadcaster.onResult(broadcaster.getState().getSettingsCheckAction(), Dbg.decode(Dbg.unwrap("")));
    }
  }

  /**
   * flagOne is kept apart from the flagTwo and flagThree keys that FlagCheck writes.
   */
  public final void setFlag(boolean flag) {
    store.put(StoreKeys.Flag.flagOne, flag);
  }
}
