package com.misarel.sdk.androidlib.ipc.requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.ObjectOps;
import com.misarel.mx.java.debugUtil.ToStringBuilder;
import com.misarel.sdk.androidlib.ipc.MisarelSessionIdentifier;

/**
 * A Misarel IPC request code represents a container Misarel app identification info and a serial
 * number so that an IPC responder can uniquely identify a specific {@link MisarelIpcRequest}.
 * The serial number must be a semi-monotonically increasing number if request pairs are to be
 * consumed in unequivocal sequence.
 *
 */
@ObjectOps.CompareWithEqualsMethod
public final class MisarelIpcRequestCode {

    @JsonProperty private MisarelSessionIdentifier sessionIdentifier;
    /**
     * Boxed, so it stays null until set, for example after the no-arg constructor.
     */
    @JsonProperty private Long serialNumber;

    public MisarelIpcRequestCode() { }

    public MisarelIpcRequestCode(MisarelSessionIdentifier sessionIdentifier, long serialNumber) {
        setSessionIdentifier(sessionIdentifier);
        setSerialNumber(serialNumber);
    }

    public MisarelIpcRequestCode setSessionIdentifier(MisarelSessionIdentifier sessionIdentifier) {
        this.sessionIdentifier = sessionIdentifier;
        return this;
    }

    public MisarelIpcRequestCode setSerialNumber(long serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }

    /**
     * Both fields decide equality. Keep this method and hashCode on the same fields so equal codes
     * hash alike. instanceof suffices because the class is final.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof MisarelIpcRequestCode)) return false;
        MisarelIpcRequestCode other = (MisarelIpcRequestCode) obj;

        if (!ObjectOps.genericEquals(this.sessionIdentifier, other.sessionIdentifier)) return false;
        if (!ObjectOps.genericEquals(this.serialNumber, other.serialNumber)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return ObjectOps.computeHashCodeFor(this.sessionIdentifier, this.serialNumber);
    }

    @NonNull
    @Override
    public String toString() {
        return new ToStringBuilder()
                .setRepresentedClass(MisarelIpcRequestCode.class)
                .appendProperty("sessionIdentifier", sessionIdentifier)
                .appendProperty("serialNumber", serialNumber)
                .toString();
    }

}
