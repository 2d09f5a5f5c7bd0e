/*
 * Serializable value holding an APN label and an integer type, exposing the label and a bracketed
 * text form.
 */
package com.v3d.equalcore.internal.provider.impl.connection.model;

import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;

import java.io.Serializable;

/**
 * APN object
 */
public class ApnModel implements Serializable {

    private final String mApnLabel;
    private final int mType;

    public ApnModel(@Nullable SimIdentifier simIdentifier, String apnLabel, int type) {
        mApnLabel = apnLabel;
        mType = type;
    }

    public String getApnLabel() {
        return mApnLabel;
    }

    @Override
    public String toString() {
        // Produces text such as "[Label:internet , Type:0]", with "null" when the label is null.
        return "[Label:" + mApnLabel + " , Type:" + mType + "]";
    }
}
