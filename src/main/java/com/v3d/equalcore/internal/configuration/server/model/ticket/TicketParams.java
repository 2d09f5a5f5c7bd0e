/*
 * Ticket settings as Gson reads them: a purge value and two switches, showstatus and twoways.
 */
package com.v3d.equalcore.internal.configuration.server.model.ticket;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class TicketParams {

    /**
     * Primitive fields keep their defaults, 0 and false, when the reply leaves a key out, because
     * Gson only sets the keys it finds.
     */
    @Expose
    @SerializedName(value = "purge")
    private int purge;

    @Expose
    @SerializedName(value = "showstatus")
    private boolean showstatus;

    @Expose
    @SerializedName(value = "twoways")
    private boolean twoways;

    public int getPurge() {
        return purge;
    }

    public boolean isShowstatus() {
        return showstatus;
    }

    public boolean isTwoways() {
        return twoways;
    }
}
