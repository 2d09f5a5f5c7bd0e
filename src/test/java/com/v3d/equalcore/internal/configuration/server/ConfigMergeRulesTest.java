/*
 * Merges the customer default configuration with a server configuration parsed from an inline XML
 * response, then reads the survey_manager parameter of the resulting manager configuration. Survey
 * 3 must reach it only when the licence is active and safe mode is off. Because the merge helper
 * varies only the licence flag and the safe mode state, each difference in the result comes from
 * one of those two inputs.
 */
package com.v3d.equalcore.internal.configuration.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.v3d.equalcore.inpc.server.BroadcastSender;
import com.v3d.equalcore.internal.config.KernelConfiguration;
import com.v3d.equalcore.internal.config.settings.ConfigSettings;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.configuration.merger.full.FullConfigMerger;
import com.v3d.equalcore.internal.licence.License;
import com.v3d.equalcore.internal.o.h.filter.ProviderFilter;
import com.v3d.equalcore.internal.scenario.criteria.EventMapCriterion;
import com.v3d.equalcore.internal.utils.safemode.SafeModeState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** The customer configuration and the portal's merged into the managers' settings, by licence state and safe mode. */
@RunWith(RobolectricTestRunner.class)
public class ConfigMergeRulesTest {

    /**
     * The XML is identical in every call apart from the concatenated licenseactive value, and it
     * always declares survey 3 with question 1 and answer 9. The merger receives the parsed
     * configuration together with fresh settings, a provider filter and a licence built from the
     * customer's base url and folder, and toManagerConfiguration produces the result.
     */
    private static KernelConfiguration merge(boolean licenceActive, SafeModeState safeMode) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DefaultConfig customer = new DefaultConfig(context);
        return new FullConfigMerger(customer, new ConfigServerParser().parse(new ByteArrayInputStream(
                ("<response><configuration><portalurl>http://127.0.0.1/eq</portalurl><license><licenseactive>" + licenceActive
                        + "</licenseactive></license><version>7</version><campaignid>1</campaignid><groupid>1</groupid><interval>1440</interval>"
                        + "<clusterstatus>MASTER</clusterstatus><comlink><interval>0</interval></comlink><spooler><interval>60</interval></spooler>"
                        + "<spoolerlimit><maxsizerelative>10</maxsizerelative><maxsizeabsolute>1048576</maxsizeabsolute><expirationtime>7</expirationtime></spoolerlimit>"
                        + "<smsenrichment><enable>false</enable><gateway>0</gateway></smsenrichment><transitions><enable>false</enable></transitions>"
                        + "<scheduling><enabled>false</enabled></scheduling><gps><enable>false</enable><searchtime>30</searchtime><accuracy>100</accuracy></gps>"
                        + "<batteryprotection><enable>false</enable><threshold>15</threshold></batteryprotection><wifi><internetserviceprovider>false</internetserviceprovider></wifi>"
                        + "<datacollect><roamingmode>0</roamingmode></datacollect><event_questionnaires><enabled>false</enabled></event_questionnaires>"
                        + "<application_statistics><slm><enable>false</enable></slm></application_statistics><ticket><enable>false</enable></ticket><surveys><survey id=\"3\"><question id=\"1\"><answer id=\"9\"/></question></survey></surveys>"
                        + "</configuration></response>").getBytes(StandardCharsets.UTF_8))),
                new ConfigSettings(context, null, new BroadcastSender(customer)), new ProviderFilter(-1),
                new License(null, null, customer.getBaseUrl(), customer.getFolder(), 0, true, "9.7.1.10"), safeMode).toManagerConfiguration();
    }

    @Test
    public void theServerSurveysReachTheManagersOnlyUnderAnActiveLicenceOutOfSafeMode() throws Exception {
        KernelConfiguration active = merge(true, SafeModeState.DISABLED);
        assertTrue(active.isLicenseActive());
        // The survey_manager parameter is an EventMapCriterion, and getEntry(3) looks up the entry
        // for survey id 3.
        assertNotNull(((EventMapCriterion) active.getParameter("survey_manager")).getEntry(3));

        // licence refused, as the portal answers: the customer config (persistDataInIdleMode off) keeps none
        KernelConfiguration idle = merge(false, SafeModeState.DISABLED);
        assertFalse(idle.isLicenseActive());
        assertNull(((EventMapCriterion) idle.getParameter("survey_manager")).getEntry(3));

        // Safe mode removes the survey even under an active licence, so it takes precedence over
        // the licence flag.
        assertNull(((EventMapCriterion) merge(true, SafeModeState.SAFE_MODE).getParameter("survey_manager")).getEntry(3));
    }
}
