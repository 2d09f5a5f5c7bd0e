/*
 * Persists a single STORE_ENABLED flag in the shared StateStore and dispatches to the store id
 * when that flag is false. The check reports itself as neither runtime nor enabled.
 */
package com.zallador.talsec.security;

/**
 * Helper base for checks that operate on the storage-backed state store.
 */
public abstract class AbstractStoreCheck implements SecurityCheck {

    public static final String TAG = StringDecoder.decode("");

    public final StateStore stateStore;
    public final ConfigProvider configProvider;

    public AbstractStoreCheck(
            StateStore stateStore,
            ConfigProvider configProvider
    ) {
        this.stateStore = stateStore;
        this.configProvider = configProvider;
    }

    /**
     * The flag is stored before any dispatch, so the StateStore is updated whether or not anything
     * is sent.
     */
    public void storeFlag(boolean value) {
        storeStateFlag(value);
        if (!value) {
            configProvider.dispatch(
                    configProvider.getIds().storeId(),
                    StringDecoder.decode("")
            );
        }
    }

    public final void storeStateFlag(boolean value) {
        stateStore.setFlag(
                CheckIds.CheckKind.STORE_ENABLED, value
        );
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
