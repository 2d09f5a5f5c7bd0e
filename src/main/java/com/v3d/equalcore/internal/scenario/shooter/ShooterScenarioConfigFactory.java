/*
 * Creates a ShooterScenarioConfig from its parts, passing the URL list through as given rather
 * than copying it.
 */
package com.v3d.equalcore.internal.scenario.shooter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.EQService;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShooterScenarioConfigFactory {

    public ShooterScenarioConfig create(@Nullable String url, @Nullable URL singleUrl, @NonNull List<URL> shooterUrls, @Nullable Integer endId, EQService service, HashMap<String, String> params) {
        // The cast requires shooterUrls to be an ArrayList at runtime; any other List
        // implementation throws ClassCastException here.
        return new ShooterScenarioConfig(url, singleUrl, (ArrayList<URL>) shooterUrls, endId, service, params);
    }
}
