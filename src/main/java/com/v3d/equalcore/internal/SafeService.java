package com.v3d.equalcore.internal;

import android.app.Service;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.utils.safemode.SafeModeManager;

/**
 * Service that initializes the safe mode when it is created
 */
public abstract class SafeService extends Service {

    /**
     * Final so safe mode is always initialized right after super.onCreate() and before subclass
     * code; subclasses hook in through onConfigurationReady.
     */
    @Override
    public final void onCreate() {
        super.onCreate();

        // Initialize safe mode manager
        DefaultConfig config = new DefaultConfig(getApplicationContext());
        SafeModeManager.init(getApplicationContext(), config);

        // Receives the same config instance that safe mode was initialized with.
        onConfigurationReady(config);
    }

    public abstract void onConfigurationReady(@NonNull DefaultConfig config);
}
