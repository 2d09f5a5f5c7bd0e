/*
 * Result of running an offer: a Status, whether a dialog is needed, and an optional error message
 * and earned points. There are no setters, so the values are fixed when the object is built.
 */
package com.misarel.offer.api;

import java.math.BigDecimal;

public class OfferResult
{
    private Status       status;
    private BigDecimal   earnedPoints;
    private boolean      dialogNeeded;
    private String       errorMessage;

    /**
     * Leaves errorMessage null; use the three-argument constructor to carry an error text.
     */
    public OfferResult( Status status, boolean dialogNeeded )
    {
        this.status = status;
        this.dialogNeeded = dialogNeeded;
    }

    public OfferResult( Status result, boolean dialogNeeded, String errorMessage )
    {
        this.status = result;
        this.dialogNeeded = dialogNeeded;
        this.errorMessage = errorMessage;
    }

    public boolean isDialogNeeded()
    {
        return dialogNeeded;
    }

    public Status getStatus()
    {
        return status;
    }

    public BigDecimal getEarnedPoints()
    {
        return earnedPoints;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public enum Status
    {
        NOT_AVAILABLE, NOT_READY, ERROR, REJECTED, COMPLETED
    }

}
