package com.v3d.equalcore.onclick.script;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickStepDetail;

import java.util.ArrayList;

/**
 * Parcelable definition of a script and its steps.
 */
public class ScriptInfo implements Parcelable {

    private int scriptId;
    private int scriptType;
    @Nullable
    private String label;
    private int scriptMode;
    private int scriptPriority;
    private ArrayList<EQOnClickStepDetail> stepList;

    /**
     * Constructor of a {@link ScriptInfo}.
     * @param id the script identifier
     * @param type the script type
     * @param mode the script mode
     * @param pri the script priority
     * @param label the script label
     * @param stepList the steps of the script
     */
    public ScriptInfo(int id, int type, int mode, int pri, @Nullable String label, ArrayList<EQOnClickStepDetail> stepList) {
        this.scriptId = id;
        this.scriptType = type;
        this.scriptMode = mode;
        this.scriptPriority = pri;
        // The list is kept by reference, and getStepList returns that same instance.
        this.stepList = stepList;
        this.label = label;
    }

    /**
     * Method to retrieve the script id of the current {@link ScriptInfo}.
     * @return the script identifier.
     */
    public int getScriptId() {
        return scriptId;
    }

    /**
     * Method to retrieve the script type of the current {@link ScriptInfo}.
     * @return the script type.
     */
    public int getScriptType() {
        return scriptType;
    }

    /**
     * Method to retrieve the label of the current {@link ScriptInfo}.
     * @return the label of the current script.
     */
    @Nullable
    public String getLabel() {
        return label;
    }

    /**
     * Method to retrieve the {@link ArrayList <EQOnClickStepDetail>} of the current {@link ScriptInfo}.
     * @return a {@link ArrayList <EQOnClickStepDetail>} containing all the steps of the current script.
     */
    public ArrayList<EQOnClickStepDetail> getStepList() {
        return stepList;
    }

    /**
     * Method to know the script mode of the current {@link ScriptInfo}.
     * @return the script mode of the current Script.
     */
    public int getScriptMode(){
        return scriptMode;
    }

    /**
     * Method to know the script priority of the current {@link ScriptInfo}.
     * @return the script priority of the current Script.
     */
    public int getScriptPriority() {
        return scriptPriority;
    }

    @Override
    public String toString() {
        // stepList must be non-null here, while a null label prints as "null".
        return "Script identifier: " + scriptId + " label:" + label + " stepList:" + stepList.toString() ;
    }

    //Parcelable
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Every member variable to save and restore has to be handled in both {@link #writeToParcel(Parcel, int)} and the constructor ({@link #ScriptInfo(Parcel)}), in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, type, label, mode, priority, steps. The Parcel constructor must read
        // in exactly this order.
        dest.writeInt(scriptId);
        dest.writeInt(scriptType);
        dest.writeString(label);
        dest.writeInt(scriptMode);
        dest.writeInt(scriptPriority);
        // writeList writes each element with writeValue, so every step detail must be a type that
        // Parcel can write.
        dest.writeList(stepList);
    }

    /**
     * The Parcelable contract requires a static field with exactly the name CREATOR.
     */
    public static final Parcelable.Creator<ScriptInfo> CREATOR = new Parcelable.Creator<ScriptInfo>() {
        public ScriptInfo createFromParcel(Parcel in) {
            return new ScriptInfo(in);
        }

        public ScriptInfo[] newArray(int size) {
            return new ScriptInfo[size];
        }
    };

    /**
     * Constructor used to restore this class from a {@link Parcel}.
     * @param in the {@link Parcel} containing the data of the {@link ScriptInfo}.
     */
    protected ScriptInfo(Parcel in) {
        // Mirrors the write order. readString gives back null when a null label was written.
        scriptId = in.readInt();
        scriptType = in.readInt();
        label = in.readString();
        scriptMode = in.readInt();
        scriptPriority = in.readInt();
        // readList fills an existing list, so one is created first. A null list that was written
        // comes back empty.
        stepList = new ArrayList<>();
        // This class loader is needed to rebuild the step detail classes, because the default
        // loader may not find them.
        in.readList(stepList, EQOnClickStepDetail.class.getClassLoader());
    }

}
