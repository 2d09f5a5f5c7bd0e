package com.alvelix.id;

import android.app.Application;

import com.alvelix.id.math.MathPackage;
import com.alvelix.id.opensettings.RNOpenEspecificsSettingsPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.network.OkHttpClientProvider;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        OkHttpClientProvider.setOkHttpClientFactory(new SSLPinnerFactory());
    }

    @Override
    public List<ReactPackage> getPackages() {
        return Arrays.asList(
                new MathPackage(),
                new RNOpenEspecificsSettingsPackage());
    }
}
