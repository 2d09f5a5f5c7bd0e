/*
 * Sends boot-message intents to EQBootReceiver before and after the kernel status is raised. It
 * then decodes the KPI files in the spooler folder and checks that the OPTIN boot event was
 * written exactly once. The assertion uses the boot event id inside each decoded Kpi rather than
 * file names. Spooling is asynchronous, so the test polls with the main looper drained, and it
 * sets the status to 20 at the end.
 */
package com.v3d.equalcore.internal.kernel.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.v3d.equalcore.internal.boot.EQBootReceiver;
import com.v3d.equalcore.internal.enums.EQBootFlag;
import com.v3d.equalcore.internal.spooler.KpiSpooler2;
import com.v3d.equalcore.internal.storage.KernelFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fr.v3d.model.proto.Kpi;

@RunWith(RobolectricTestRunner.class)
public class BootMessageTest {

    /** The boot event ids of the boot KPIs in the spooler folder. */
    private static List<Integer> spooledBootEvents(File folder) throws Exception {
        List<Integer> events = new ArrayList<>();
        // Only names starting with BOOT_ are read; listFiles gives null for a folder that does not
        // exist or cannot be listed, and the loop then yields an empty list.
        File[] files = folder.listFiles((dir, name) -> name.startsWith("BOOT_"));
        for (File file : files == null ? new File[0] : files) {
            // Each file holds one encoded Kpi whose boot part carries the event id that is
            // counted.
            events.add(Kpi.ADAPTER.decode(Files.readAllBytes(file.toPath())).boot.boot_event_id.value);
        }
        return events;
    }

    @Test
    public void aBootMessageIsSpooledOnlyOnceTheKernelHasStarted() throws Exception {
        Kernel kernel = KernelFixture.initKernel();
        Context context = RuntimeEnvironment.getApplication();
        Intent message = new Intent(context, EQBootReceiver.class).putExtra("EXTRA_BOOTMESSAGE_FLAG", "OPTIN");
        // The expected id comes from the enum constant that the flag string names, so the count
        // below is by code, not by string.
        int code = EQBootFlag.OPTIN.getCode();

        // the licence refused, the kernel is initialised but not started: nothing is sent
        new EQBootReceiver().onReceive(context, message);
        // below the licence gate: the kernel has started; a flag that names no constant is ignored
        kernel.setStatus(40);
        // Copying the intent keeps its target and replaces only the flag extra, so this message
        // differs from the valid one by its flag alone.
        new EQBootReceiver().onReceive(context, new Intent(message).putExtra("EXTRA_BOOTMESSAGE_FLAG", "NO_SUCH_FLAG"));
        new EQBootReceiver().onReceive(context, message);

        File spool = KpiSpooler2.getSpoolerFolder(context);
        // Up to 100 rounds of draining the main looper and sleeping 50 ms, about five seconds,
        // stopping as soon as the OPTIN event appears.
        for (int i = 0; i < 100 && !spooledBootEvents(spool).contains(code); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Counting rather than using contains also proves the refused and unknown-flag messages
        // added no OPTIN file and the valid one was not spooled twice.
        assertEquals(1, Collections.frequency(spooledBootEvents(spool), code));
        // Puts the status back to 20, so the kernel is not left in the started status reached at
        // 40.
        kernel.setStatus(20);
    }
}
