package com.v3d.equalcore.external.manager.ticket;

import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * Ticket location representation object.<br>
 */
public class EQTicketLocation implements Serializable
{
    /**
     * Serialized locations can only be read back while this value and the field layout stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private double mLatitude;
    private double mLongitude;
    @Nullable
    private String  mAddress;

    /**
     * Only the seven-argument constructor sets these; the three-argument one leaves them null.
     */
    private @Nullable String mCity;
    private @Nullable String mZipCode;
    private @Nullable String mStreet;
    private @Nullable String mCountryCode;

    public EQTicketLocation(double latitude, double longitude, @Nullable String address)
    {
        mLatitude = latitude;
        mLongitude = longitude;
        mAddress = address;
    }

    /**
     * Note the parameter order: country code comes before city, zip code and street, unlike the
     * order the fields are declared in.
     */
    public EQTicketLocation(double latitude, double longitude, @Nullable String address, @Nullable String countryCode, @Nullable String city, @Nullable String zipCode, @Nullable String street)
    {
        // Delegates first so coordinates and address are set the same way as in the short
        // constructor.
        this(latitude, longitude, address);
        mCity = city;
        mZipCode = zipCode;
        mStreet = street;
        mCountryCode = countryCode;
    }

    /**
     * Get address of this location
     *
     * @return address
     */
    @Nullable
    public String getAddress()
    {
        return mAddress;
    }

    public @Nullable
    String getCity() {
        return mCity;
    }

    public @Nullable
    String getCountryCode() {
        return mCountryCode;
    }

    /**
     * Get latitude with double precision
     *
     * @return latitude
     */
    public double getLatitude()
    {
        return mLatitude;
    }

    /**
     * Get longitude with double precision
     *
     * @return longitude
     */
    public double getLongitude()
    {
        return mLongitude;
    }

    public @Nullable
    String getStreet() {
        return mStreet;
    }

    public @Nullable
    String getZipCode() {
        return mZipCode;
    }

    /**
     * Define address of this location
     *
     * @param address address
     */
    public void setAddress(@Nullable String address)
    {
        mAddress = address;
    }


    /**
     * Define latitude with double precision
     * @param latitude
     */
    public void setLatitude(double latitude)
    {
        mLatitude = latitude;
    }

    /**
     * Define longitude with double precision
     * @param longitude
     */
    public void setLongitude(double longitude)
    {
        mLongitude = longitude;
    }
}
