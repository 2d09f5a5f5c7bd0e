/*
 * Silent check driven by the flag-check action in the broadcaster's state: runChecks records a
 * CheckPlan, notifies the action when a broadcast is needed and forwards it for local delivery,
 * and two setters persist booleans in the SettingsStore.
 */
package com.zallador.talsec.security;

public abstract class FlagCheck extends BaseCheck {

  public static final String prefKey = Dbg.decode("");
  public static final String prefKeyAlt = Dbg.decode(Dbg.unwrap(""));

  public final SettingsStore store;
  public final Broadcaster broadcaster;

  public FlagCheck(SecurityMonitor monitor,
                   SettingsStore store,
                   Broadcaster broadcaster) {
    super(monitor);
    this.store = store;
    this.broadcaster = broadcaster;
  }

  @Override
  public boolean isActive() {
    ConfigContract.BroadcastState state = broadcaster.getState();
    return isActiveFor(state.getFlagCheckAction());
  }

  @Override
  public boolean isSilent() {
    return true;
  }

  public void runChecks(CheckPlan screen) {
    check(Dbg.decode(""), screen);

    if (screen.needsBroadcast()) {
      ConfigContract.BroadcastState state = broadcaster.getState();
      notifyAction(Dbg.decode(Dbg.unwrap("")), state.getFlagCheckAction());
    }

    if (screen.needsLocal()) {
      broadcaster.onResult(broadcaster.getState().getFlagCheckAction(), Dbg.decode(Dbg.unwrap("")));
    }
  }

  /**
   * Primary writes flagThree and secondary writes flagTwo; flagOne is written by SettingsCheck, so
   * these keys must stay distinct.
   */
  public void setPrimaryFlag(boolean flag) {
    store.put(StoreKeys.Flag.flagThree, flag);
  }

  public void setSecondaryFlag(boolean flag) {
    store.put(StoreKeys.Flag.flagTwo, flag);
  }
}
