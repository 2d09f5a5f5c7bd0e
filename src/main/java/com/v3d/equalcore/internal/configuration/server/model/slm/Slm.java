/*
 * Common base for the slm blocks: an enable flag, a list of SurveyTest entries and a Gps block.
 * The typed subclasses add their own parameter object. Gson also reads these inherited fields on
 * the subclasses, so each subclass's JSON carries "enable", "surveytest" and "gps" as well.
 */
package com.v3d.equalcore.internal.configuration.server.model.slm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.v3d.equalcore.internal.configuration.server.model.Gps;
import com.v3d.equalcore.internal.configuration.server.model.SurveyTest;
import java.util.ArrayList;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Slm {

    /**
     * The Java name differs from the key. Gson matches on "enable", so renaming the field does not
     * change parsing. It reads false when the key is absent.
     */
    @Expose
    @SerializedName(value = "enable")
    private boolean mEnable;

    /**
     * Empty by default, so a block without "surveytest" gives an empty list.
     */
    @Expose
    @SerializedName(value = "surveytest")
    private ArrayList<SurveyTest> surveyTest = new ArrayList<>();

    @Expose
    @SerializedName(value = "gps")
    private Gps gps;

    public boolean isEnable() {
        return mEnable;
    }

    public ArrayList<SurveyTest> getSurveyTest() {
        return surveyTest;
    }

    public Gps getGps() {
        return gps;
    }
}
