/*
 * Sets up ticketing: an enable flag plus survey test, customs, ticket parameters and GPS sections,
 * each null when its key is absent.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.v3d.equalcore.internal.configuration.server.model.ticket.Customs;
import com.v3d.equalcore.internal.configuration.server.model.ticket.TicketParams;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Ticket {

    /**
     * isEnable is independent of the nested sections, so a ticket may be enabled with all of them
     * null.
     */
    @Expose
    @SerializedName(value = "enable")
    private boolean mEnable;

    @Expose
    @SerializedName(value = "surveytest")
    private SurveyTest surveyTest;

    @Expose
    @SerializedName(value = "customs")
    private Customs customs;

    @Expose
    @SerializedName(value = "ticketparams")
    private TicketParams ticketParams;

    /**
     * The same Gps type the test scenarios use, so its location settings read the same way.
     */
    @Expose
    @SerializedName(value = "gps")
    private Gps gps;

    public boolean isEnable() {
        return mEnable;
    }

    public SurveyTest getSurveyTest() {
        return surveyTest;
    }

    public Customs getCustoms() {
        return customs;
    }

    public TicketParams getTicketParams() {
        return ticketParams;
    }

    public Gps getGps() {
        return gps;
    }
}
