/*
 * Keeps one shared logistic model, loaded from a raw resource, and applies it to the mean SNR of
 * the satellites used in a fix. loadAssets must succeed before predict gives anything but UNKNOWN.
 * Both methods lock the single instance, so a prediction never sees a half-loaded model.
 */
package com.v3d.equalcore.internal.provider.impl.classifier;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.Location;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.provider.impl.classifier.exception.EQMalformedAssetsException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Tells indoor from outdoor from the signal to noise ratio of the satellites used in the fix.
 * The asset holds two numbers: the mean SNR (dB-Hz) at which both labels are equally likely, and
 * the slope of the logistic curve around it.
 */
public final class LocationClassifier {

    private static final LocationClassifier INSTANCE = new LocationClassifier();

    private double snrThreshold;
    private double slope;
    private boolean loaded;

    private LocationClassifier() {
    }

    public static LocationClassifier getInstance() {
        return INSTANCE;
    }

    public synchronized void loadAssets(@NonNull Context context, int resource) throws EQMalformedAssetsException {
        try (InputStream in = context.getResources().openRawResource(resource);
             Scanner scanner = new Scanner(in, "UTF-8")) {
            // The US locale makes the scanner read a dot as the decimal mark, whatever the device
            // language.
            scanner.useLocale(java.util.Locale.US);
            if (!scanner.hasNextDouble()) {
                throw new EQMalformedAssetsException("missing SNR threshold");
            }
            double threshold = scanner.nextDouble();
            if (!scanner.hasNextDouble()) {
                throw new EQMalformedAssetsException("missing slope");
            }
            slope = scanner.nextDouble();
            // Both values are stored only after both were read, so a malformed asset leaves any
            // earlier model in place.
            snrThreshold = threshold;
            loaded = true;
        } catch (IOException e) {
            // Read or close failures surface as the same checked exception as a malformed asset.
            throw new EQMalformedAssetsException(e.toString());
        }
    }

    /**
     * @return UNKNOWN with a probability of 0 without a model or without satellites in the fix
     */
    @NonNull
    public synchronized EQPrediction predict(@NonNull Iterable<GpsSatellite> satellites, @NonNull Location location) {
        double sum = 0;
        int count = 0;
        for (GpsSatellite satellite : satellites) {
            if (satellite.usedInFix()) {
                sum += satellite.getSnr();
                count++;
            }
        }
        if (!loaded || count == 0) {
            return new EQPrediction(EQPrediction.Label.UNKNOWN, 0);
        }
        // Example: with threshold 30 and slope 0.5, a mean SNR of 34 gives 1/(1+e^-2) ≈ 0.88, so
        // OUTDOOR 0.88; a mean of 26 gives 0.12, so INDOOR 0.88. Exactly 0.5 counts as OUTDOOR.
        double outdoor = 1 / (1 + Math.exp(-slope * (sum / count - snrThreshold)));
        return outdoor >= 0.5
                ? new EQPrediction(EQPrediction.Label.OUTDOOR, outdoor)
                : new EQPrediction(EQPrediction.Label.INDOOR, 1 - outdoor);
    }
}
