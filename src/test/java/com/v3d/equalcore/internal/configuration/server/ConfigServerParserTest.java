/*
 * Parses XML configuration fragments with ConfigServerParser and checks the model values the
 * adapters produce. These include the licence flag, cluster status, roaming mode, scheduling
 * periods, the ordered steps of a field test, surveys, and service activation read through
 * ClusterInfo. A second test checks that unrecognised enum text and empty sections fall back to
 * defaults rather than failing.
 */
package com.v3d.equalcore.internal.configuration.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.v3d.equalcore.external.ClusterStatus;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.configuration.server.model.Configuration;
import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;
import com.v3d.equalcore.internal.configuration.server.model.steps.Pause;
import com.v3d.equalcore.internal.configuration.server.model.steps.Step;
import com.v3d.equalcore.internal.configuration.server.model.steps.Webtest;
import com.v3d.equalcore.internal.configuration.server.model.survey.Survey;
import com.v3d.equalcore.internal.settings.ClusterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigServerParserTest {

    /**
     * Wraps the fragment in a response carrying a portal url, which makes the result valid, and
     * asserts validity before returning the inner configuration. The fragment is concatenated as
     * is, so it must be well-formed XML.
     */
    private static Configuration parse(String configuration) throws Exception {
        ServerConfiguration server = new ConfigServerParser().parse(new ByteArrayInputStream(
                ("<response><configuration><portalurl>http://127.0.0.1/eq</portalurl>" + configuration
                        + "</configuration></response>").getBytes(StandardCharsets.UTF_8)));
        assertTrue(server.isValid());
        return server.getConfiguration();
    }

    @Test
    public void portalConfigurationReachesTheModelThroughTheAdapters() throws Exception {
        Configuration c = parse("<license><licenseactive>false</licenseactive></license>"
                + "<clusterstatus>SLAVE</clusterstatus><datacollect><roamingmode>2</roamingmode></datacollect>"
                + "<scheduling><enabled>true</enabled><period weekday=\"1\" start=\"08:00\" end=\"20:00\"/></scheduling>"
                + "<scenarios><ocm><fieldtest label=\"t\"><steps><webtest url=\"http://127.0.0.1/a\"/><pause period=\"5\"/>"
                + "<unknown/><webtest url=\"http://127.0.0.1/b\"/></steps></fieldtest></ocm></scenarios>"
                + "<surveys><survey id=\"3\"><question id=\"1\"><answer id=\"9\"/></question></survey></surveys>"
                + "<voice><slm><enable>true</enable></slm></voice>");
        assertFalse(c.getLicense().isLicenseActive());
        assertEquals(ClusterStatus.SLAVE, c.getClusterStatus());
        // A roaming mode of 2 maps to WIFI_ONLY.
        assertEquals(RoamingMode.WIFI_ONLY, c.getDataCollect().getRoamingMode());
        assertEquals(1, c.getScheduling().getPeriod().size());
        List<Step> steps = c.getFieldTests().getOcm().getOcmFieldtestScenario().get(0).getSteps().getSteps();
        // The steps element holds four children, but the unknown one is dropped, leaving three
        // steps in document order.
        assertEquals(3, steps.size());
        assertEquals("http://127.0.0.1/a", ((Webtest) steps.get(0)).getUrl());
        assertEquals(5, ((Pause) steps.get(1)).getPeriod());
        assertEquals("http://127.0.0.1/b", ((Webtest) steps.get(2)).getUrl());
        Survey survey = c.getSurveys().getSurvey().get(0);
        assertEquals(9, survey.getQuestion().get(0).getAnswer().get(0).getId());
        // Only voice has an SLM section enabled, so SMS under SLM and voice under SSM are both
        // inactive.
        ClusterInfo services = new ClusterInfo(c);
        assertTrue(services.isServiceActive(EQServiceMode.SLM, EQService.VOICE));
        assertFalse(services.isServiceActive(EQServiceMode.SLM, EQService.SMS));
        assertFalse(services.isServiceActive(EQServiceMode.SSM, EQService.VOICE));
    }

    @Test
    public void unknownEnumValuesAndEmptySectionsFallBackToDefaults() throws Exception {
        Configuration c = parse("<license><licenseactive>true</licenseactive></license>"
                + "<clusterstatus>other</clusterstatus><datacollect><roamingmode>7</roamingmode></datacollect>"
                + "<scheduling><enabled>false</enabled></scheduling><surveys/>");
        assertTrue(c.getLicense().isLicenseActive());
        // The unrecognised text other falls back to MASTER, and a roaming mode of 7 falls back to
        // OFF.
        assertEquals(ClusterStatus.MASTER, c.getClusterStatus());
        assertEquals(RoamingMode.OFF, c.getDataCollect().getRoamingMode());
        // Disabled scheduling with no period elements yields an empty list, not null.
        assertTrue(c.getScheduling().getPeriod().isEmpty());
        // The numeric form 1 is also accepted and maps to SLAVE.
        assertTrue(parse("<clusterstatus>1</clusterstatus>").getClusterStatus() == ClusterStatus.SLAVE);
    }
}
