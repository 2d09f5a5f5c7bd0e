/*
 * Checks how KpiAnonymousFilter combines its enable flag with a list of exempt field names when
 * deciding whether given fields must be anonymised.
 */
package com.v3d.android.library.core.anonymous;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class KpiAnonymousFilterTest {

    @Test
    public void anonymisesAllButTheFieldsTheConfigurationExempts() {
        // The unknown name "not_a_field" sits among the exemptions, and the filter still builds
        // and works with it.
        KpiAnonymousFilter filter = new KpiAnonymousFilter(true, Arrays.asList("imei", "ssid", "not_a_field"));

        assertFalse(filter.shouldBeAnonymous(AnonymousFilter.IMEI));
        // IMSI alone must be anonymised, yet IMSI together with the exempt SSID is not. So one
        // exempt field among the arguments is enough to make the call return false.
        assertFalse(filter.shouldBeAnonymous(AnonymousFilter.IMSI, AnonymousFilter.SSID));
        assertTrue(filter.shouldBeAnonymous(AnonymousFilter.IMSI));
        assertTrue(filter.shouldBeAnonymous(AnonymousFilter.PHONE_NUMBER));
        // With the flag off and no exemptions, no field is anonymised.
        assertFalse(new KpiAnonymousFilter(false, Collections.<String>emptyList()).shouldBeAnonymous(AnonymousFilter.IMSI));
    }
}
