/*
 * FTP test step holding a list of Ftptesturl entries plus the useractivity flag inherited from
 * Step. The list starts empty, so a missing key gives no URLs rather than null.
 */
package com.v3d.equalcore.internal.configuration.server.model.steps;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Ftptest extends Step {

    @Expose
    @SerializedName(value = "ftptesturl")
    private ArrayList<Ftptesturl> ftptesturl = new ArrayList<>();

    public ArrayList<Ftptesturl> getFtptesturl() {
        return ftptesturl;
    }
}
