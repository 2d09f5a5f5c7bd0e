/*
 * Error given as a code and a message; being Parcelable, it can be written to a Parcel for
 * listeners.
 */
package com.v3d.equalcore.external.exception;

import android.os.Parcelable;

/**
 * An error reported by the SDK to its client, across the binder.
 */
public interface EQError extends Parcelable {

    int getErrorCode();

    String getErrorMessage();
}
