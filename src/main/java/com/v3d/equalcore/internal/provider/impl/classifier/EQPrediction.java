/*
 * Holds one immutable classifier result, a label with the probability of that label, and exposes
 * the label's numeric code boxed.
 */
package com.v3d.equalcore.internal.provider.impl.classifier;

import androidx.annotation.NonNull;

/**
 * Indoor/outdoor prediction of a location, with the probability of its label.
 */
public class EQPrediction {

    /** Label of a prediction; the code is the detailed location sent with the GPS part. */
    public enum Label {
        /**
         * The codes are UNKNOWN 0, INDOOR 1 and OUTDOOR 2; getLabelCode returns them, so changing
         * a code changes the value that is sent.
         */
        UNKNOWN(0),
        INDOOR(1),
        OUTDOOR(2);

        private final int code;

        Label(int code) {
            this.code = code;
        }
    }

    @NonNull
    private final Label label;
    private final double probability;

    public EQPrediction(@NonNull Label label, double probability) {
        this.label = label;
        this.probability = probability;
    }

    @NonNull
    public Label getLabel() {
        return label;
    }

    public double getProbability() {
        return probability;
    }

    public Integer getLabelCode() {
        return label.code;
    }
}
