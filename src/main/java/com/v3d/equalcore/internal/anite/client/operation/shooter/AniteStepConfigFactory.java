package com.v3d.equalcore.internal.anite.client.operation.shooter;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.anite.client.AniteServerParams;
import com.v3d.equalcore.internal.configuration.model.scenario.step.ScoringStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.ShooterStepConfig;
import com.v3d.equalcore.internal.scenario.criteria.GpsRoamingCriteria;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * This class will create proper StepConfig for scoring & shooter
 * based on server parameters.
 */
public final class AniteStepConfigFactory implements AniteServerParams {

    /**
     * Requires a "host" entry, which becomes the only URL. Every parameter not in ANITE_PARAMETERS
     * is passed into the config.
     */
    @NonNull
    public ShooterStepConfig createShooterConfig(@NonNull GpsRoamingCriteria criteria, @NonNull HashMap<String, String> parameters) throws MalformedURLException {

        // Check mandatory host key
        String url = parameters.get("host");
        if (url == null) {
            throw new MalformedURLException("No url found from parameters");
        }

        // Create the URL from host parameters
        ArrayList<URL> urls = new ArrayList<URL>();

        // Be sure to follow URL format
        Locale locale = Locale.ENGLISH;
        if (url.toLowerCase(locale).startsWith("http://") || url.toLowerCase(locale).startsWith("https://"))
            urls.add(new URL(url));
        else
            urls.add(new URL("http://" + url));

        // Remove anite parameters from parameters map
        HashMap<String, String> params = new HashMap<String, String>(parameters);
        // Works on a copy, so the caller's map keeps its Anite keys.
        params.keySet().removeAll(keys);

        // Create Shooter config
        return new ShooterStepConfig(false, false, new ArrayList<>(), new ArrayList<>(), criteria.getGpsConfig(), urls, params, null, criteria.getUrl(), criteria.getMode(), criteria.getLimit());
    }

    /**
     * Same host and parameter rules as createShooterConfig; only the returned config type differs.
     */
    @NonNull
    public ScoringStepConfig createScoringConfig(@NonNull GpsRoamingCriteria criteria, @NonNull HashMap<String, String> parameters) throws MalformedURLException {

        // Check mandatory host key
        String url = parameters.get("host");
        if (url == null) {
            throw new MalformedURLException("No url found from parameters");
        }

        // Create the URL from host parameters
        ArrayList<URL> urls = new ArrayList<URL>();

        // Be sure to follow URL format
        Locale locale = Locale.ENGLISH;
        if (url.toLowerCase(locale).startsWith("http://") || url.toLowerCase(locale).startsWith("https://"))
            urls.add(new URL(url));
        else
            urls.add(new URL("http://" + url));

        // Remove anite parameters from parameters map
        HashMap<String, String> params = new HashMap<String, String>(parameters);
        params.keySet().removeAll(keys);

        // Create Scoring config
        return new ScoringStepConfig(false, false, new ArrayList<>(), new ArrayList<>(), criteria.getGpsConfig(), urls, params, null, criteria.getUrl(), criteria.getMode(), criteria.getLimit());
    }
}
