package com.v3d.equalcore.external.manager.user;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Object describing what a billing period is
 */
public class EQBillingPeriod implements Parcelable, Serializable
{
    /**
     * Renewal period
     */
    public enum BillingPeriodRenewal
    {
        /**
         * Weekly renewal
         */
        BILLING_PERIOD_RENEWAL_WEEKLY,
        /**
         * Monthly renewal
         */
        BILLING_PERIOD_RENEWAL_MONTHLY,
    }

    @NonNull private final BillingPeriodRenewal mRenewal;
    /**
     * Compared against Calendar.DAY_OF_WEEK for weekly renewal and Calendar.DAY_OF_MONTH for
     * monthly renewal, so it uses those numbering schemes.
     */
    private short mDay;

    /**
     * Getter for mDay
     * @return the day referred to the Renewal period (day of the week for a weekly renewal or day of month for a monthly one)
     */
    public short getDay()
    {
        return mDay;
    }

    /**
     * Getter for mRenewal
     * @return the kind of renewal
     */
    public BillingPeriodRenewal getRenewal()
    {
        return mRenewal;
    }

    /**
     * @param renewal the renewal kind (week or month)
     * @param day the day of the week/month
     */
    public EQBillingPeriod(BillingPeriodRenewal renewal, short day)
    {
        mRenewal = renewal;
        mDay = day;
    }

    /**
     * Compute the start date of the current billing period
     * @return the start date of the current billing period
     */
    @NonNull
    public Date getStartDate() {
        // Current time truncated to local midnight, so the period starts at 00:00:00.000 of its
        // first day.
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        return getStartDate(calendar);
    }

    /**
     * Compute the enddate of the current billing period
     * @return the end date of the current billing period
     */
    public Date getEndDate() {
        Calendar end = GregorianCalendar.getInstance();
        end.setTime(getStartDate());
        switch (mRenewal) {
            case BILLING_PERIOD_RENEWAL_WEEKLY :
                end.add(Calendar.DATE ,7);
                break;
            case BILLING_PERIOD_RENEWAL_MONTHLY :
                end.add(Calendar.MONTH ,1);
                break;
        }
        // Stepping one second back makes the end the last second of the period: a monthly period
        // starting on the 15th at 00:00 ends on the 14th of the next month at 23:59:59.
        end.add(Calendar.SECOND ,-1);
        return end.getTime();
    }

    /**
     * @param calendar the calendar you want to calculate the start date for
     * @return the start date of the current billing period according to the calendar you set
     */
    @NonNull
    @VisibleForTesting
    public Date getStartDate(@NonNull Calendar calendar)
    {
        switch (mRenewal) {
            case BILLING_PERIOD_RENEWAL_WEEKLY :
                // Days since the last renewal day. Today 2 with mDay 4 gives -2, which becomes 5,
                // so the start is five days back; equal values give 0, today.
                int deltaDay = calendar.get(Calendar.DAY_OF_WEEK) - mDay;
                deltaDay = deltaDay % 7;
                if (deltaDay < 0) deltaDay += 7;
                calendar.add(Calendar.DAY_OF_MONTH, -deltaDay);
                break;
            case BILLING_PERIOD_RENEWAL_MONTHLY :
                int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
                // Before the renewal day the period began last month: on the 10th with mDay 15,
                // the start is the 15th of the previous month.
                if (currentDay < mDay) calendar.add(Calendar.MONTH, -1);
                calendar.set(Calendar.DAY_OF_MONTH, Math.min(mDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                break;
        }
        return calendar.getTime();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The parcel constructor reads renewal then day, so write and read order must stay
        // identical.
        dest.writeValue(this.mRenewal);
        dest.writeValue(this.mDay);
    }

    protected EQBillingPeriod(Parcel in)
    {
        this.mRenewal = (BillingPeriodRenewal) in.readValue(BillingPeriodRenewal.class.getClassLoader());
        this.mDay = (short) in.readValue(short.class.getClassLoader());
    }

    public static final Creator<EQBillingPeriod> CREATOR = new Creator<EQBillingPeriod>()
    {
        @Override
        public EQBillingPeriod createFromParcel(Parcel source)
        {
            return new EQBillingPeriod(source);
        }

        @Override
        public EQBillingPeriod[] newArray(int size)
        {
            return new EQBillingPeriod[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }
}
