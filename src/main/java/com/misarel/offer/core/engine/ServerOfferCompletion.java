/*
 * Jackson-bound server reply to an offer action. It holds the status, a progress percentage, deep
 * link data, and start and end times.
 */
package com.misarel.offer.core.engine;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.RestObject;
import com.misarel.offer.api.OfferStatus;

import org.joda.time.LocalDateTime;

public class ServerOfferCompletion implements RestObject
{
    @JsonProperty
    Long startTime;

    @JsonProperty
    Long endTime;

    /**
     * Kept as Integer so that an absent value stays null.
     */
    @JsonProperty
    Integer percentage;

    @JsonProperty
    OfferStatus status;

    @JsonProperty
    String deepLinkTarget;

    @JsonProperty
    String deepLinkValue;


    /**
     * Times arrive as epoch milliseconds and become Joda LocalDateTime values in the default time
     * zone. A missing time stays null rather than turning into the epoch.
     */
    public LocalDateTime getStartDateTime()
    {
        return startTime == null ? null : new LocalDateTime( startTime.longValue() );
    }

    public LocalDateTime getEndDateTime()
    {
        return endTime == null ? null : new LocalDateTime( endTime.longValue() );
    }

    public Integer getPercentage()
    {
        return percentage;
    }

    public OfferStatus getOfferStatus()
    {
        return status;
    }

    public String getDeepLinkTarget()
    {
        return deepLinkTarget;
    }

    public String getDeepLinkValue()
    {
        return deepLinkValue;
    }

}
