package com.misarel.user.api;

import com.misarel.sdk.javalib.exceptions.SdkException;

import java.util.List;

/**
 * A MSISDN template to filter msisdn numbers and check if they are valid
 *
 */
public interface MsisdnTemplate {

    /**
     * @return Returns the msisdn number for the given input depending
     * on the selected country
     */
    String getMsisdn(String msisdn) throws SdkException;

    /**
     * Indicates if a msisdn is complete
     * @param msisdn The msisdn number without prefix
     * @return True if the msisdn is complete
     */
    boolean isComplete(String msisdn);


    /**
     * Checks if a msisdn is partial
     * @param msisdn The msisdn number without prefix
     * @return True if the msisdn is partial
     */
    boolean isPartial(String msisdn);


    /**
     * Returns a list of supported countries
     */
    List<Country> getCountries();

    /**
     * @return Returns the current selected country
     */
    Country getCountry();

    /**
     * Select the default country selection
     * @param isoCountryCode The ISO country code
     */
    void selectCountry(String isoCountryCode) throws SdkException;

    /**
     * Select the default country selection
     * @param country The country to select
     */
    void selectCountry(Country country) throws SdkException;

    /**
     * Maps an ISO country code to its numeric counterpart, and may throw SdkException.
     */
    String getNumericIsoCountryCode(String isoCountryCode) throws SdkException;

    /**
     * Takes an msisdn and returns the server's number for it as an Integer. Lookup problems
     * surface as SdkException.
     */
    Integer getServerNumber(String msisdn) throws SdkException;
}
