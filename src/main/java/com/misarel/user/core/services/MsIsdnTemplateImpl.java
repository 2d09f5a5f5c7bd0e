package com.misarel.user.core.services;

import com.misarel.sdk.javalib.exceptions.SdkException;
import com.misarel.user.api.Country;
import com.misarel.user.api.MsisdnTemplate;
import com.misarel.user.core.engine.ServerMsisdnTemplate;
import com.misarel.user.core.engine.ServerMsisdnTemplateList;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Class to represent a MSISDN template.
 * Users enter MSISDNs in different forms. A MSISDN template checks whether an
 * entered MSISDN is partial or complete for the selected country and converts
 * it for sending, adding the country prefix of the selected country.
 * MSISDNs with a leading + are handled by the template without an iso country
 * code, or by the first template if there is none.
 */
public class MsIsdnTemplateImpl implements MsisdnTemplate
{
    //~: Instance Members

    List<ServerMsisdnTemplate> templateList;
    /**
     * This changes only through selectCountry, and a failed selection leaves it as it was.
     */
    ServerMsisdnTemplate currentTemplate;
    /**
     * Numbers typed with a leading + use the first template without an iso country code. Without
     * one they use the first template, so this is null only if that entry is.
     */
    ServerMsisdnTemplate hiddenTemplate;

    //~: Constructors

    public MsIsdnTemplateImpl(ServerMsisdnTemplateList list)
    {
        this.templateList = list;
        // The first template is the initial selection, so an empty list fails here.
        currentTemplate = list.get(0);
        hiddenTemplate = templateList.stream().filter(t -> t.getIsoCountryCode() == null).findFirst().orElse(currentTemplate);
    }

    //~: Public methods

    /**
     * Return the list of countries supported.
     * @return The country list.
     */
    @Override
    public List<Country> getCountries()
    {
        // Templates double as Country objects. The one without an iso code cannot be picked as a
        // country, so it is left out here.
        return templateList.stream()
                           .filter(serverMsisdnTemplate -> serverMsisdnTemplate.getIsoCountryCode() != null)
                           .collect(Collectors.toList());
    }

    /**
     * Select the country with the given iso country code.
     * @param isoCountryCode The iso country code.
     * @throws SdkException If the country doesn't exist in the list
     * of template strings provided.
     */
    @Override
    public void selectCountry(String isoCountryCode) throws SdkException
    {
        for (ServerMsisdnTemplate template : templateList)
        {
            // Templates without a code are skipped, so the + template can never become current.
            // With duplicate codes the first one wins, and a null argument never matches.
            if (template.getIsoCountryCode() != null && template.getIsoCountryCode().equals(isoCountryCode))
            {
                currentTemplate = template;
                return;
            }
        }
        // currentTemplate keeps its previous value when this is thrown.
        throw new SdkException("Country " + isoCountryCode + " not found");
    }

    /**
     * Select a country for use later.
     * The country is checked to exist in the list of templates.
     * @param country The country.
     * @throws SdkException If the country doesn't exist in the list
     * of template strings provided.
     */
    @Override
    public void selectCountry(Country country) throws SdkException
    {
        selectCountry(country.getIsoCountryCode());
    }

    /**
     * Get the currently assigned country.
     * @return The country.
     */
    @Override
    public Country getCountry()
    {
        return currentTemplate;
    }

    /**
     * Check if an entered phone number is partially complete.
     * Pass the characters as they are being entered.
     * @param msisdn The MISDN being entered.
     * @return True if the template accepts the MSISDN as partial.
     */
    @Override
    public boolean isPartial(String msisdn)
    {
        // A leading + means the number carries its own country code, so it goes to that template
        // unprefixed. Other input gets the selected prefix: prefix "31" and input "612" give
        // "31612". A null msisdn throws here.
        if (msisdn.startsWith("+") && hiddenTemplate != null)
        {
            return hiddenTemplate.isPartial(msisdn);
        }

        String prefixedMsisdn = currentTemplate.getCountryPrefix() + msisdn;
        return currentTemplate.isPartial(prefixedMsisdn);
    }

    /**
     * Check if an entered phone number is complete.
     * @param msisdn The MSISDN being entered.
     * @return True if the MSISDN is completely entered.
     */
    @Override
    public boolean isComplete(String msisdn)
    {
        // This uses the same + routing and prefixing as isPartial.
        if (msisdn.startsWith("+") && hiddenTemplate != null)
        {
            return hiddenTemplate.isComplete(msisdn);
        }

        String prefixedMsisdn = currentTemplate.getCountryPrefix() + msisdn;
        return currentTemplate.isComplete(prefixedMsisdn);
    }

    /**
     * Get the correct MSISDN to be sent along with the message.
     * @param msisdn The MSISDN partial or complete to use for sending.
     * @return The MSISDN as converted by the template.
     */
    @Override
    public String getMsisdn(String msisdn) throws SdkException
    {
        // This uses the same + routing and prefixing as isPartial.
        if (msisdn.startsWith("+") && hiddenTemplate != null)
        {
            return hiddenTemplate.getMsisdn(msisdn);
        }

        String prefixedMsisdn = currentTemplate.getCountryPrefix() + msisdn;
        return currentTemplate.getMsisdn(prefixedMsisdn);
    }

    /**
     * Get the correct server number for the current MSISDN.
     * @param msisdn The MSISDN.
     * @return The server number.
     * @throws SdkException If any error occurs.
     */
    @Override
    public Integer getServerNumber(String msisdn) throws SdkException
    {
        // This uses the same + routing and prefixing as isPartial.
        if (msisdn.startsWith("+") && hiddenTemplate != null)
        {
            return hiddenTemplate.getServerNumber(msisdn);
        }

        String prefixedMsisdn = currentTemplate.getCountryPrefix() + msisdn;
        return currentTemplate.getServerNumber(prefixedMsisdn);
    }

    /**
     * Get the numeric iso country code for the MSISDN.
     * @param msisdn The MSISDN.
     * @return The numeric iso country code.
     * @throws SdkException If any error occurs.
     */
    @Override
    public String getNumericIsoCountryCode(String msisdn) throws SdkException
    {
        // This uses the same + routing and prefixing as isPartial.
        if (msisdn.startsWith("+") && hiddenTemplate != null)
        {
            return hiddenTemplate.getNumericIsoCountryCode(msisdn);
        }

        String prefixedMsisdn = currentTemplate.getCountryPrefix() + msisdn;
        return currentTemplate.getNumericIsoCountryCode(prefixedMsisdn);
    }
}
