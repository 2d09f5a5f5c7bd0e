/*
 * Drives KPI spooling and upload against a local portal fixture while the licence stays refused.
 * KPI files are written into the spooler's folders. KpiSpooler2, and KpiSpooler in one test, then
 * move them into outbox bundles, and a DataSpooler uploads them and reports the result to a
 * listener that records one string per outcome. The tests check what the portal received through
 * PortalExchanges, which files remain, retry renaming, and the spool size trim. Upload counts are
 * taken relative to a "before" value because the received list is not reset between tests.
 */
package com.v3d.equalcore.internal.spooler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.agentinformation.EQLicenseStateIdle;
import com.v3d.equalcore.internal.agent.AgentInformation;
import com.v3d.equalcore.internal.agent.ClusterIdManager;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.database.dao.ResultManager;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.kpi.base.EQBootKpi;
import com.v3d.equalcore.internal.kpi.base.EQComlinkKpi;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessorEngine;
import com.v3d.equalcore.internal.license.LicenseManager;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.criteria.NetworkCriterion;
import com.v3d.equalcore.internal.settings2.OverloadedKpiSettings;
import com.v3d.equalcore.internal.spooler2.DataSpooler;
import com.v3d.equalcore.internal.utils.FileUtils;
import com.v3d.equalcore.internal.utils.concurrent.TaskExecutor;
import com.v3d.equalcore.internal.webservice.endpoint.KpiUploader;
import com.v3d.equalcore.internal.webservice.endpoint.PortalFixture;

import fr.v3d.model.proto.Boot;
import fr.v3d.model.proto.Kpi;
import fr.v3d.model.proto.KpiBundle;

import net.jpountz.lz4.LZ4BlockInputStream;
import net.jpountz.lz4.LZ4Factory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.Checksum;

import servers.PortalExchanges;

/**
 * KPI files spooled by the SDK are bundled, post-processed and uploaded to the portal stand-in by
 * the data spooler, below the licence gate (the licence stays refused).
 */
@RunWith(RobolectricTestRunner.class)
public class KpiUploadTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Outcome strings written by listener(). schedule() clears the list before each pass.
     */
    private final List<String> outcomes = new ArrayList<>();
    private PortalFixture portal;
    private KpiSpooler2 spooler;
    private ManagerRegistry registry;
    private LicenseManager licenseManager;

    @Before
    public void setUp() throws Exception {
        portal = new PortalFixture(context);
        licenseManager = mock(LicenseManager.class);
        // thenAnswer reads the portal field on every call, so after a test replaces the fixture
        // the new fixture's licence is returned.
        when(licenseManager.getCurrentIdentity()).thenAnswer(invocation -> portal.licence.loadLicense());
        when(licenseManager.getDqaInfo()).thenAnswer(invocation -> portal.licence.loadLicense());
        spooler = new KpiSpooler2(context, mock(ClusterIdManager.class), licenseManager,
                new PendingKpiStore(context, KpiSpooler2.getSpoolerFolder(context)), new KpiAnonymousFilter(true, new ArrayList<>()));
        // Both folders must be created here. If either already existed the assertion fails, so
        // each test starts with empty folders.
        assertTrue(spooler.getOutboxFolder().mkdirs() && spooler.getSpoolOnAppCareFolder().mkdirs());
        // The portal refuses the licence: the agent information reports it inactive
        AgentInformation agent = mock(AgentInformation.class);
        when(agent.getLicenseStateIdle()).thenReturn(EQLicenseStateIdle.INACTIVE);
        registry = mock(ManagerRegistry.class);
        when(registry.getAgentInfoManager()).thenReturn(agent);
    }

    @After
    public void tearDown() {
        portal.close();
    }

    @Test
    public void spooledKpisAreBundledCompressedAndUploaded() throws Exception {
        spool(spooler.getSpoolerFolder(), "VOICE_1000_1.kpi", new Kpi.Builder().kpi_type("VOICE").build());
        spool(spooler.getSpoolOnAppCareFolder(), "VOICE_1000_2.kpi", new Kpi.Builder().kpi_type("VOICE").build());
        // Only new entries are counted, because earlier tests in the same run may already have
        // reached this endpoint.
        int before = PortalExchanges.received("/ws/6/kpi").size();

        schedule(portal.url, false);

        List<Map<String, String>> uploads = PortalExchanges.received("/ws/6/kpi");
        assertEquals(before + 1, uploads.size());
        Map<String, String> upload = uploads.get(before);
        assertEquals("protozip", upload.get("format"));
        assertEquals(PortalFixture.DQA_ID, upload.get("dqaId"));
        assertTrue(upload.get("fileId").startsWith(PortalFixture.DQA_ID + "_"));
        // Base64 of an LZ4 block stream of the bundle, each KPI stamped with the DQA id
        byte[] lz4 = Base64.getMimeDecoder().decode(upload.get("file"));
        // The LZ4 reader is given a checksum that ignores the data and always returns the same
        // value.
        try (InputStream in = new LZ4BlockInputStream(new ByteArrayInputStream(lz4),
                LZ4Factory.safeInstance().fastDecompressor(), new ConstantChecksum())) {
            KpiBundle bundle = KpiBundle.ADAPTER.decode(in);
            // Only the KPI from the spooler folder is bundled. The app-care KPI stays out while
            // the licence is refused.
            assertEquals(1, bundle.kpis.size());
            assertEquals(PortalFixture.DQA_ID, bundle.kpis.get(0).v3d_id.value);
        }
        assertEquals(Arrays.asList("success"), outcomes);
        // Sent files leave the spool; with the licence refused the app-care KPIs stay unsent
        assertEquals(0, spooler.getOutboxFolder().list().length);
        assertEquals(0, spooler.getSpoolerFolder().list((dir, name) -> name.endsWith(".kpi")).length);
        assertEquals(1, spooler.getSpoolOnAppCareFolder().list().length);
    }

    @Test
    public void withTheLicenceRefusedOnlyBootKpisAreSpooledAndSent() throws Exception {
        when(registry.getAgentSettingsManager()).thenReturn(mock(OverloadedKpiSettings.class));
        when(registry.getResultsManager()).thenReturn(mock(ResultManager.class));
        // KpiSpooler is built over the mocked registry and the portal registry, so its results and
        // settings managers answer with mocks.
        KpiSpooler kpiSpooler = new KpiSpooler(context, mock(NetworkCriterion.class), new TaskExecutor(), new TaskExecutor(),
                portal.registry(), registry, mock(KpiProviderService.class), licenseManager, mock(ClusterIdManager.class),
                Looper.getMainLooper(), mock(KpiPostProcessorEngine.class), new KpiAnonymousFilter(true, new ArrayList<>()));
        int before = PortalExchanges.received("/ws/6/kpi").size();

        // A non-boot KPI is saved first, then a boot KPI is saved immediately. The assertions
        // below show that only the boot KPI reaches the upload.
        kpiSpooler.saveKpi2(new EQComlinkKpi(EQServiceMode.SLM));
        kpiSpooler.saveKpiNow(new EQBootKpi(EQServiceMode.SLM), false);
        kpiSpooler.sendKpis(listener(), true);
        // Polls for up to 10 seconds, running main-looper tasks every 10 ms, until the listener
        // has reported.
        long end = System.currentTimeMillis() + 10_000;
        while (outcomes.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(Arrays.asList("success"), outcomes);
        List<Map<String, String>> uploads = PortalExchanges.received("/ws/6/kpi");
        assertEquals(before + 1, uploads.size());
        // This upload's file field decodes directly to a KpiBundle, without the LZ4 step used in
        // the first test.
        KpiBundle bundle = KpiBundle.ADAPTER.decode(Base64.getMimeDecoder().decode(uploads.get(before).get("file")));
        assertEquals(1, bundle.kpis.size());
        assertTrue(bundle.kpis.get(0).boot != null);
        assertEquals(0, spooler.getSpoolOnAppCareFolder().list().length);
    }

    @Test
    public void aBootKpiClosesItsBundleAndEachBundleCountsItsKpis() throws Exception {
        PendingKpiStore pending = spooler.getPendingKpis();
        // The three files get increasing modification times, 1000, 2000 and 3000, with the boot
        // KPI in the middle.
        spool(spooler.getSpoolerFolder(), "VOICE_1000_1.kpi", new Kpi.Builder().kpi_type("VOICE").build()).setLastModified(1000);
        spool(spooler.getSpoolerFolder(), "BOOT_2000_1.kpi", new Kpi.Builder().kpi_type("BOOT").boot(new Boot.Builder().build()).build()).setLastModified(2000);
        spool(spooler.getSpoolerFolder(), "VOICE_3000_1.kpi", new Kpi.Builder().kpi_type("VOICE").build()).setLastModified(3000);
        assertEquals(3, pending.getPendingCount());

        spooler.moveSpoolerFilesToOutbox();

        File[] bundles = spooler.getOutboxFolder().listFiles();
        // The boot KPI closes the first bundle, so the three files produce two bundles.
        assertEquals(2, bundles.length);
        assertEquals(0, spooler.getSpoolerFolder().list((dir, name) -> name.endsWith(".kpi")).length);
        // Moving files to the outbox leaves the pending count at 3, because nothing has been sent
        // yet.
        assertEquals(3, pending.getPendingCount());
        for (File bundle : bundles) {
            assertTrue(bundle.getName().matches(PortalFixture.DQA_ID + "_\\d+_\\d+\\.proto"));
            assertTrue(new SpoolerFileHelper().isSpoolerFileName(bundle.getName()));
        }
    }

    @Test
    public void failedUploadsAreKeptForRetryAndTheRetriedBundleIsSentOnTheNextPass() throws Exception {
        spool(spooler.getSpoolerFolder(), "VOICE_1000_1.kpi", new Kpi.Builder().kpi_type("VOICE").build());
        int before = PortalExchanges.received("/ws/6/kpi").size();

        // Encryption can't run (its key is hidden from this build): the bundle stays, uncounted
        schedule(portal.url, true);
        assertEquals(1, spooler.getOutboxFolder().list().length);
        assertEquals(0, spooler.getPendingKpis().getPendingCount());
        assertEquals(Arrays.asList("error 5000"), outcomes);

        // The portal can't be reached: the bundle is renamed with its retry count
        portal.close();
        // The fixture is closed, so this pass cannot reach the portal. The kept bundle gains a
        // _retry_1 suffix.
        schedule(portal.url, false);
        String[] kept = spooler.getOutboxFolder().list();
        assertEquals(1, kept.length);
        assertTrue(kept[0], kept[0].matches(PortalFixture.DQA_ID + "_\\d+_\\d+_retry_1\\.proto"));
        assertEquals(Arrays.asList("error 5000"), outcomes);

        // Back online, the retried bundle is sent
        portal = new PortalFixture(context);
        schedule(portal.url, false);
        assertEquals(before + 1, PortalExchanges.received("/ws/6/kpi").size());
        assertEquals(0, spooler.getOutboxFolder().list().length);
        assertEquals(Arrays.asList("success"), outcomes);
    }

    @Test
    public void aSpoolEntryThatCannotBeDeletedDoesNotStallTheSizeTrim() throws Exception {
        // Over a 1 kbyte limit, the oldest app-care entry can't be deleted (a folder with content)
        File stuck = new File(spooler.getSpoolOnAppCareFolder(), "stuck");
        // The folder holds a file, so deleting it fails. Its modification time of 1000 makes it
        // the oldest entry.
        assertTrue(new File(stuck, "inner").mkdirs() && stuck.setLastModified(1000));
        File kpi = new File(spooler.getSpoolOnAppCareFolder(), "VOICE_2000_1.kpi");
        // A 2000-byte KPI exceeds the 1-kbyte limit set by a threshold level of 1.
        FileUtils.appendBytes(kpi, new byte[2000]);
        NetworkCriterion config = mock(NetworkCriterion.class);
        when(config.getThresholdLevel()).thenReturn(1);
        scheduleAndTrim(config);

        // The trim gets past the entry it cannot delete and removes the KPI.
        assertFalse(kpi.exists());
        assertTrue(stuck.exists());
    }

    @Test
    public void theRelativeLimitIsAShareOfTheDeviceStorageNotOfItsFreeSpace() throws Exception {
        // A few kbytes of spool on a 4 GB data partition with only one 4 kB block left free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 1, 1);
        File kpi = new File(spooler.getSpoolOnAppCareFolder(), "VOICE_2000_1.kpi");
        FileUtils.appendBytes(kpi, new byte[2000]);
        NetworkCriterion config = mock(NetworkCriterion.class);
        // A count of 10 sets the relative limit to 10% of the storage.
        when(config.getCount()).thenReturn(10);
        scheduleAndTrim(config);

        // Far below 10% of the storage, the spool is kept
        assertTrue(kpi.exists());
    }

    private void scheduleAndTrim(NetworkCriterion config) throws Exception {
        // A dedicated callback thread, so the trim's position in its queue can be awaited.
        HandlerThread callbacks = new HandlerThread("spool-callbacks");
        callbacks.start();
        DataSpooler dataSpooler = new DataSpooler(context, new TaskExecutor(), new KpiUploader(portal.url, portal.config, portal.licence),
                config, spooler, registry, false, true, callbacks.getLooper());

        // get() waits for the spooling task. The trim is then queued on the callback looper.
        dataSpooler.scheduleSpooling(listener()).get();
        // The size trim runs after the upload attempt, on the callback thread
        CountDownLatch trimmed = new CountDownLatch(1);
        // The looper runs messages in posting order. This posted task therefore runs after the
        // trim queued before it, and the latch only drops once the trim is done.
        new Handler(callbacks.getLooper()).post(trimmed::countDown);
        assertTrue(trimmed.await(10, TimeUnit.SECONDS));
        callbacks.quit();
    }

    private File spool(File folder, String name, Kpi kpi) throws Exception {
        File file = new File(folder, name);
        // Appends to a new file. The byte comparison then confirms the file holds exactly one
        // encoded KPI and was not already present with content.
        FileUtils.appendBytes(file, kpi.encode());
        assertArrayEquals(kpi.encode(), java.nio.file.Files.readAllBytes(file.toPath()));
        return file;
    }

    private void schedule(URL portalUrl, boolean httpEncryption) throws Exception {
        // Clears earlier results so each pass's assertions see only its own outcome.
        outcomes.clear();
        KpiUploader uploader = new KpiUploader(portalUrl, portal.config, portal.licence);
        // A new DataSpooler is built on each pass, over the given portal URL and the shared
        // KpiSpooler2.
        DataSpooler dataSpooler = new DataSpooler(context, new TaskExecutor(), uploader, mock(NetworkCriterion.class), spooler,
                registry, httpEncryption, true, Looper.getMainLooper());
        dataSpooler.scheduleSpooling(listener()).get();
        // Runs main-looper tasks so results posted there reach the listener before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SpoolSendResultListener listener() {
        return new SpoolSendResultListener() {
            @Override public void onSuccess() { outcomes.add("success"); }
            // Technical errors are recorded with their code, for example "error 5000".
            @Override public void onTechnicalError(EQTechnicalException exception) { outcomes.add("error " + exception.getCodeError()); }
            @Override public void onFunctionalError(EQFunctionalException exception) { outcomes.add("functional"); }
            @Override public void onNoDataToSend() { outcomes.add("nothing"); }
        };
    }

    /**
     * Ignores every update and always reports the same value. It is passed to the LZ4 reader in
     * the first test.
     */
    private static class ConstantChecksum implements Checksum {
        @Override public void update(int b) { }
        @Override public void update(byte[] b, int off, int len) { }
        @Override public long getValue() { return 0x04030201; }
        @Override public void reset() { }
    }
}
