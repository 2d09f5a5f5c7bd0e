/*
 * Stores hook and environment flags in the StateStore and dispatches to the matching id when a
 * flag's value calls for it. The two public store methods have opposite trigger conditions. Both
 * always return the value they were given, so callers can use the call inline. The check reports
 * itself as neither runtime nor enabled.
 */
package com.zallador.talsec.security;

/**
 * Shared functionality for checks that persist boolean flags and
 * dispatch the matching result.
 */
public abstract class AbstractFlagCheck implements SecurityCheck {

  public static final String TAG = StringDecoder.decode("");
  public static final String ENCODED_TAG = StringDecoder.decode(StringDecoder.hexToBytes(""));

  public final StateStore stateStore;
  public final ConfigProvider configProvider;

  public AbstractFlagCheck(StateStore stateStore, ConfigProvider configProvider) {
    this.stateStore = stateStore;
    this.configProvider = configProvider;
  }

  /**
   * The flag is written first. A dispatch to the hook id follows only for true; for example,
   * storeFlag(true) stores true, dispatches, and returns true.
   */
  public boolean storeFlag(boolean value) {
    storeHookFlag(value);
    if (!value) {
      return value;
    }

    configProvider.dispatch(configProvider.getIds().hookId(), StringDecoder.decode(""));
    return value;
  }

  /**
   * The environment id is dispatched only for false, the opposite of storeFlag.
   * storeSecondaryFlag(false) stores false, dispatches, and returns false.
   */
  public boolean storeSecondaryFlag(boolean value) {
    storeEnvironmentFlag(value);
    if (!value) {
      configProvider.dispatch(configProvider.getIds().envId(), StringDecoder.decode(""));
    }
    return value;
  }

  public final void storeHookFlag(boolean value) {
    stateStore.setFlag(CheckIds.CheckKind.HOOK_ENABLED, value);
  }

  public final void storeEnvironmentFlag(boolean value) {
    stateStore.setFlag(CheckIds.CheckKind.ENVIRONMENT_ENABLED, value);
  }

  @Override
  public boolean isRuntimeCheck() {
    return false;
  }

  @Override
  public boolean isEnabled() {
    return false;
  }
}
