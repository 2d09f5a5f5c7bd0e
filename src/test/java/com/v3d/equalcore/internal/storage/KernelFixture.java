/*
 * Test helpers that bring up a FULL-mode Kernel through KernelRegistry, wait until it and its cube
 * databases are ready, and expose its KernelManager by reflection. They also configure a
 * single-SIM phone on Robolectric's telephony shadows. initKernel polls with fixed bounds and
 * never fails on timeout, so callers find out only through later assertions. phoneWithOneSim is
 * called before initKernel in ScheduledScenarioJobTest.
 */
package com.v3d.equalcore.internal.storage;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.v3d.equalcore.external.EQCoreLifecycleCallbacks;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.cube.CubeProvider;
import com.v3d.equalcore.internal.cube.CubeTable;
import com.v3d.equalcore.internal.cube.exception.NotInitializedException;
import com.v3d.equalcore.internal.kernel.KernelMode;
import com.v3d.equalcore.internal.kernel.core.Kernel;
import com.v3d.equalcore.internal.kernel.core.KernelRegistry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.lang.reflect.Field;

/**
 * Initialises the FULL kernel as the SDK's service does, without starting it: the licence stays
 * refused, and the tests call the managers that the kernel created, below the gate.
 */
public final class KernelFixture {

    private KernelFixture() {
    }

    /**
     * Asking for a table is the probe: NotInitializedException means the database is not open yet,
     * and any other exception propagates to the caller.
     */
    private static boolean ready(CubeProvider provider) {
        try {
            provider.getTable(CubeTable.class);
            return true;
        } catch (NotInitializedException e) {
            return false;
        }
    }

    /**
     * Grants the permissions, sets the registry's context, then calls init2 with callbacks that do
     * nothing, so progress is only visible through getStatus.
     */
    public static Kernel initKernel() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK);
        KernelRegistry.initContext(RuntimeEnvironment.getApplication());
        Kernel kernel = KernelRegistry.getInstance().getKernel(KernelMode.FULL);
        kernel.init2(new EQCoreLifecycleCallbacks() {
            public void onInitialized() { }
            public void onReleased() { }
            public void onStarted() { }
            public void onStartedSafeMode() { }
            public void onStopped(int error) { }
        }, false, null);
        // Polls at most 100 × 50 ms = 5 s for the status to reach 20; the loop ends silently on
        // timeout.
        for (int i = 0; i < 100 && kernel.getStatus() < 20; i++) {
            Thread.sleep(50);
        }
        // The cube databases open on the kernel's thread: wait until their tables are ready
        CubeDatabaseManager cubes = CubeDatabaseManager.getInstance();
        // Each round idles the main looper so work posted there can run, and all three stores must
        // answer; the wait is at most 5 s, with no error on timeout.
        for (int i = 0; i < 100 && !(ready(cubes.getEventStore()) && ready(cubes.getCubeDatabase()) && ready(cubes.getSdkCubeDatabase())); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return kernel;
    }

    /** The kernel's manager (its observer), which holds the configuration that Kernel.start() injects. */
    public static KernelManager manager(Kernel kernel) throws ReflectiveOperationException {
        // Reads the private field kernelObserver; renaming it makes this throw
        // NoSuchFieldException, and a value of another type fails the cast.
        Field observer = Kernel.class.getDeclaredField("kernelObserver");
        observer.setAccessible(true);
        return (KernelManager) observer.get(kernel);
    }

    /** A phone with one SIM, data on, on its default data subscription (which the SIM provider reads). */
    public static void phoneWithOneSim() {
        Application app = RuntimeEnvironment.getApplication();
        // READ_PHONE_STATE is granted so code reading the SIM and subscription state is allowed
        // to.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setDataEnabled(true);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        // The default data subscription is set to 1, the same id as the single active
        // subscription, so the lookup finds that SIM.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
    }
}
