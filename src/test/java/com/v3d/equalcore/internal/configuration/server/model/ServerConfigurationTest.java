/*
 * Builds ServerConfiguration straight from JSON with plain Gson. It checks that validity and the
 * protocol both depend on portalurl, that a campaignid string becomes an int, that roaming
 * defaults to OFF, and that hasOneServiceEnabled holds once any single service section is enabled.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.v3d.equalcore.external.manager.RoamingMode;

import org.junit.Test;

public class ServerConfigurationTest {

    /**
     * Wraps the fragment in the response and configuration objects that the model expects.
     */
    private static ServerConfiguration parse(String configuration) {
        return new Gson().fromJson("{\"response\":{\"configuration\":" + configuration + "}}", ServerConfiguration.class);
    }

    @Test
    public void aConfigurationIsUsableOnlyWithItsPortal() {
        ServerConfiguration valid = parse("{\"portalurl\":\"https://portal.example/eq\",\"campaignid\":\"12\"}");
        assertTrue(valid.isValid());
        // The protocol is the scheme of the portal url.
        assertEquals("https", valid.getProtocol());
        assertEquals(12, valid.getConfiguration().getCampaignid());
        assertEquals(RoamingMode.OFF, valid.getConfiguration().getDataCollect().getRoamingMode());

        ServerConfiguration noPortal = parse("{\"campaignid\":\"12\"}");
        assertFalse(noPortal.isValid());
        assertNull(noPortal.getProtocol());
        // An empty object is invalid as well.
        assertFalse(new Gson().fromJson("{}", ServerConfiguration.class).isValid());
    }

    @Test
    public void oneEnabledServiceIsEnough() {
        // Two disabled sections give false, and one enabled section is enough for true. A JSON
        // boolean in chainedtests counts too, while an empty time-based monitoring section does
        // not.
        assertFalse(parse("{\"voice\":{\"slm\":{\"enable\":\"false\"}},\"sms\":{\"slm\":{\"enable\":\"false\"}}}").hasOneServiceEnabled());
        assertTrue(parse("{\"voice\":{\"slm\":{\"enable\":\"false\"}},\"data\":{\"slm\":{\"enable\":\"true\"}}}").hasOneServiceEnabled());
        assertTrue(parse("{\"chainedtests\":{\"ssm\":{\"enable\":true}}}").hasOneServiceEnabled());
        assertFalse(parse("{\"timebasedmonitoring\":{}}").hasOneServiceEnabled());
    }
}
