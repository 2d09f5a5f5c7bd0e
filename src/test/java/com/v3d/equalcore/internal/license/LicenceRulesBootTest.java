/*
 * Runs a LicenseManager against a Portal server and checks two refusals. A malformed DQA id is
 * rejected with 17001 before any request reaches the customer endpoint. A missing id makes the
 * manager ask the portal, which answers 403. Each request blocks on a future that the callback
 * completes, turning acceptance into 0 and either kind of error into its code.
 */
package com.v3d.equalcore.internal.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.HandlerThread;

import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.licence.LicenseProvider;
import com.v3d.equalcore.internal.licence.LicenseStore;
import com.v3d.equalcore.internal.webservice.endpoint.CustomerWebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import servers.Portal;
import servers.PortalExchanges;

@RunWith(RobolectricTestRunner.class)
public class LicenceRulesBootTest {

    /** Asks for the licence of a DQA id and waits for the answer, as a number: 0 accepted, else the error code. */
    private static int request(LicenseManager manager, String dqaId) throws Exception {
        // The future carries the first answer from whichever callback fires; complete ignores any
        // later call, so only one result counts.
        CompletableFuture<Integer> answer = new CompletableFuture<>();
        manager.loadLicense(null, new LicenseCallback() {
            @Override
            public void onDqaIdAccepted() {
                answer.complete(0);
            }

            @Override
            public void onFunctionalError(EQFunctionalException exception) {
                answer.complete(exception.getCodeError());
            }

            @Override
            public void onTechnicalError(EQTechnicalException exception) {
                answer.complete(exception.getCodeError());
            }
        }, "alvelix", dqaId, -1, true);
        // Waits at most ten seconds; if no callback fires, get throws a TimeoutException and the
        // test fails.
        return answer.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void theLicenceIsNeverGrantedAndAMalformedIdIsNotSent() throws Exception {
        Portal portal = Portal.start();
        Context context = RuntimeEnvironment.getApplication();
        DefaultConfig config = new DefaultConfig(context);
        LicenseProvider provider = new LicenseProvider(context, config);
        HandlerThread worker = new HandlerThread("licence");
        // getLooper gives null for a thread that is not yet running, so the worker is started
        // before the manager takes its looper.
        worker.start();
        // the kernel is only asked once the portal has granted the licence
        LicenseManager manager = new LicenseManager(context, provider, new LicenseStore(context), null, worker.getLooper(),
                new CustomerWebService(new URL(portal.getUrl()), config, provider));

        // The short id is refused with 17001, and the portal has recorded nothing on the customer
        // path, so the id was checked before any call went out.
        assertEquals(17001, request(manager, "short-id"));
        assertNull(PortalExchanges.received.get("/ws/6/customer"));
        // with no id the portal is asked for one, and refuses
        assertEquals(403, request(manager, null));
        // The first request recorded on the customer path carries the folder name passed to
        // loadLicense.
        assertEquals("alvelix", PortalExchanges.received.get("/ws/6/customer").get(0).get("folder"));
    }
}
