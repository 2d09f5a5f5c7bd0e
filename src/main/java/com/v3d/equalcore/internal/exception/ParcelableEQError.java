/*
 * Carries an error code and message across an Android Parcel, and can be built from a code and
 * message pair or from the code and message of a technical or functional exception. writeToParcel
 * and the Parcel constructor move the two fields in the same order, and CREATOR hands each
 * incoming Parcel to that constructor.
 */
package com.v3d.equalcore.internal.exception;

import android.os.Parcel;
import android.os.Parcelable;

import com.v3d.equalcore.external.exception.EQError;

/**
 * Parcelable EQError
 * 
 */
public class ParcelableEQError implements EQError {

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only a string and an int, with no file descriptors or
        // other special contents.
        return 0;
    }

    /**
     * Error code
     */
    private final int errorCode;

    /**
     * Error message
     */
    private final String errorMessage;

    /**
     * One of the constructor.
     * @param in Parcel
     */
    public ParcelableEQError(Parcel in) {
        super();
        // Reads must follow writeToParcel's order, string first and then int; changing one side
        // without the other makes the message and code be read from the wrong slots.
        errorMessage = in.readString();
        errorCode = in.readInt();
    }

    /* (non-Javadoc)
     * @see com.v3d.equalcore.external.exception.EQError#getErrorCode()
     */
    @Override
    public int getErrorCode() {
        return errorCode;
    }

    /* (non-Javadoc)
     * @see com.v3d.equalcore.external.exception.EQError#getErrorMessage()
     */
    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor, which reads the string before the int.
        dest.writeString(errorMessage);
        dest.writeInt(errorCode);
    }

    /**
     * Android looks up this static field named CREATOR to rebuild instances from a Parcel;
     * newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<ParcelableEQError> CREATOR = new Parcelable.Creator<ParcelableEQError>() {
        @Override
        public ParcelableEQError createFromParcel(Parcel in) {
            return new ParcelableEQError(in);
        }

        @Override
        public ParcelableEQError[] newArray(int size) {
            return new ParcelableEQError[size];
        }
    };
    
    /**
     * 
     * @param technicalException EQTechnicalException
     */
    public ParcelableEQError(EQTechnicalException technicalException){
       // Takes the code from getCodeError and the text from getMessage, so a null exception
       // message becomes a null errorMessage.
       this(technicalException.getCodeError(), technicalException.getMessage());
    }

    /**
     * 
     * @param functionalException EQFunctionalException
     */
    public ParcelableEQError(EQFunctionalException functionalException){
       this(functionalException.getCodeError(), functionalException.getMessage());
    }

    /**
     * Constructor with the error code and the error message.
     * @param errorCode int
     * @param errorMessage String
     */
    public ParcelableEQError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }
}
