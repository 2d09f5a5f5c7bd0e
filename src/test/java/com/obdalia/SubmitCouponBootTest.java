/*
 * Boots the module through ReactHost against the local Portal server and submits a coupon the
 * portal never issued. The test expects two results. The portal logs a request on its coupon
 * endpoint, and the module's promise resolves with a payload that starts with onError rather than
 * being rejected.
 */
package com.obdalia;

import static org.junit.Assert.assertTrue;

import com.alvelix.id.host.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import servers.Portal;

@RunWith(RobolectricTestRunner.class)
public class SubmitCouponBootTest {
    @Test
    public void aCouponThePortalNeverIssuedIsRefused() throws Exception {
        Portal.start();
        List<String> out = new ArrayList<>();
        // Commands run in list order, so permissions are granted before startSDK and the SDK is up
        // before submitCoupon. Each result reaches out as one text line, and the assertions below
        // match those lines by prefix.
        new ReactHost(RuntimeEnvironment.getApplication(), out::add).runAll(Arrays.asList(
                "grant android.permission.READ_PHONE_STATE android.permission.ACCESS_FINE_LOCATION",
                "RNNativeEqualOneLibrary.startSDK", "RNNativeEqualOneLibrary.submitCoupon \"COUPON1\""));
        assertTrue(out.stream().anyMatch(line -> line.startsWith("RNNativeEqualOneLibrary.submitCoupon resolve onError::")));
        assertTrue(out.stream().anyMatch(line -> line.startsWith("portal received /ws/6/coupon")));
    }
}
