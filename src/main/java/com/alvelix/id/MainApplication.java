/*
 * Entry point of the application. It keeps the base application's startup, routes React Native's
 * OkHttp clients through SSLPinnerFactory, starts WorkManager by hand and supplies the app's React
 * packages.
 */
package com.alvelix.id;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.alvelix.id.math.MathPackage;
import com.alvelix.id.opensettings.RNOpenEspecificsSettingsPackage;
import com.alvelix.misarel.SaMobileappMisarelPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.obdalia.RNNativeEqualOneLibraryPackage;
import com.v3d.equalcore.external.bootstrap.EQApplication;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends EQApplication implements ReactApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        OkHttpClientProvider.setOkHttpClientFactory(new SSLPinnerFactory());
        // The manifest merge that would start WorkManager is not here; the rewards SDK's jobs run on it.
        if (!WorkManager.isInitialized()) {
            // The isInitialized check keeps initialize from being called a second time, which
            // WorkManager rejects with an exception.
            WorkManager.initialize(this, new Configuration.Builder().build());
        }
    }

    @Override
    public List<ReactPackage> getPackages() {
        // A fixed list of native packages, each of which exposes its module to JavaScript.
        return Arrays.asList(
                new MathPackage(),
                new RNOpenEspecificsSettingsPackage(),
                new SaMobileappMisarelPackage(),
                new RNNativeEqualOneLibraryPackage());
    }
}
