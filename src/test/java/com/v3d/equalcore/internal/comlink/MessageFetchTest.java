/*
 * Wires a message module to a message service that talks to a local portal fixture, with the
 * spooler and KPI provider mocked. It posts one message with id 41 on the portal side and fetches
 * twice through a listener. The first fetch must deliver the message and send the new-messages
 * broadcast. The second must report no new messages, and its request to the message endpoint must
 * carry id 41 in the messageIds field, which shows the stored ids drive what the portal returns.
 */
package com.v3d.equalcore.internal.comlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.external.manager.message.EQMessage;
import com.v3d.equalcore.inpc.server.BroadcastSender;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.config.KernelConfiguration;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.kernel.core.KernelRegistry;
import com.v3d.equalcore.internal.n.messages.ComlinkMessageService;
import com.v3d.equalcore.internal.observer.ConfigObservable;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.criteria.RoamingCriteria;
import com.v3d.equalcore.internal.spooler.KpiSpooler;
import com.v3d.equalcore.internal.storage.CubeDatabaseManager;
import com.v3d.equalcore.internal.utils.concurrent.TaskExecutor;
import com.v3d.equalcore.internal.webservice.endpoint.MessageWebService;
import com.v3d.equalcore.internal.webservice.endpoint.PortalFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import servers.PortalExchanges;

/**
 * The message manager fetches the portal's messages; messages already stored are not fetched again.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFetchTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<Object> outcomes = new ArrayList<>();

    @Test
    public void messagesAreFetchedFromThePortalOnce() throws Exception {
        KernelRegistry.init(context);
        CubeDatabaseManager.initialize(context);
        EQKpiBuilder.init(ConfigObservable.getInstance(), mock(KernelConfiguration.class));
        ManagerRegistry registry = mock(ManagerRegistry.class);
        when(registry.getSpoolerManager()).thenReturn(mock(KpiSpooler.class));
        // Try-with-resources closes the portal fixture even when an assertion fails.
        try (PortalFixture portal = new PortalFixture(context)) {
            RoamingCriteria criteria = new RoamingCriteria(true, true, 0, false, RoamingMode.ON);
            MessageModule messages = new MessageModule(context, criteria, new ComlinkMessageService(context, criteria,
                    new MessageWebService(portal.url, portal.config, portal.licence), mock(KpiProviderService.class), registry,
                    new TaskExecutor(), Looper.getMainLooper(), new BroadcastSender(portal.config)), registry);
            // The message is dated one day (86,400,000 ms) ahead.
            PortalExchanges.postMessage(41, "Maintenance", "Works tonight", new java.util.Date(System.currentTimeMillis() + 86_400_000L));

            fetch(messages);
            // The first outcome must be the list from onMessagesReceived. Only its last entry is
            // checked, so other messages in the list do not affect the result.
            List<EQMessage> received = (List<EQMessage>) outcomes.get(0);
            assertEquals("Works tonight", received.get(received.size() - 1).getContent());
            // The first broadcast recorded by the application's shadow must be the new-messages
            // action.
            assertEquals("com.v3d.equalone.ACTION_NEW_MESSAGES", shadowOf(context).getBroadcastIntents().get(0).getAction());

            // The stored message's id goes with the next request, so the portal sends nothing new
            fetch(messages);
            assertEquals("none", outcomes.get(0));
            // The portal fixture records each request to the message endpoint, and the last one
            // belongs to the second fetch. Its messageIds field is a comma-separated list that
            // must include 41.
            List<java.util.Map<String, String>> requests = PortalExchanges.received("/ws/6/message");
            assertTrue(java.util.Arrays.asList(requests.get(requests.size() - 1).get("messageIds").split(",")).contains("41"));
        }
    }

    /**
     * Clears the outcomes, then registers a listener whose four callbacks each append one item. It
     * idles the main looper every 10 ms for up to 10 s until something arrives. Exactly one
     * outcome is required, so a timeout or a second callback fails the test.
     */
    private void fetch(MessageModule messages) throws InterruptedException {
        outcomes.clear();
        messages.addMessage(new ComlinkMessageListener() {
            @Override public void onNoNewMessages() { outcomes.add("none"); }
            @Override public void onMessagesReceived(List<EQMessage> received) { outcomes.add(received); }
            @Override public void onTechnicalError(EQTechnicalException e) { outcomes.add(e); }
            @Override public void onFunctionalError(EQFunctionalException e) { outcomes.add(e); }
        });
        long end = System.currentTimeMillis() + 10_000;
        while (outcomes.isEmpty() && System.currentTimeMillis() < end) {
            // Work posted to the main looper runs only when the shadow looper is idled here, so
            // without this call the listener would never be called back.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, outcomes.size());
    }
}
