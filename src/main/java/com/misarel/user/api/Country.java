package com.misarel.user.api;

import com.misarel.sdk.androidlib.multimedia.MultiMediaFile;

/**
 * A country object which holds the data to validate msisdn numbers
 * based on {@link MsisdnTemplate#getMsisdn(String)}
 *
 */
public interface Country {

    /**
     * @return Returns the country calling code
     */
    String getCountryPrefix();

    /**
     * @return Returns a flag file for the country
     */
    MultiMediaFile getCountryFlag();

    /**
     * @return Returns the name of the country
     */
    String getCountryName();


    /**
     * @return Returns the ISO country code of the country
     */
    String getIsoCountryCode();

}
