/*
 * Puts the device on a 3G cell through the shared setDevice helper and starts the provider hub of
 * an initialised kernel. It then keeps asking the service to fill a radio part until that cell
 * appears in the scrambling-code table of the SDK cube database. The cid, lac and scrambling code
 * checked are the ones setDevice gives its WCDMA cell.
 */
package com.v3d.equalcore.internal.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.provider.impl.radio.monitoring.v2.storage.PscCountTable;
import com.v3d.equalcore.internal.storage.CubeDatabaseManager;
import com.v3d.equalcore.internal.storage.KernelFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The cells that the radio provider reads are stored in the SDK's cube storage, where later
 * readings of the same cell take their scrambling code from (below the licence gate).
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderKpiStorageJobTest {

    @Test
    public void radioCellsAreStoredInTheSdkCube() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // a 3G cell: cid 4321, lac 77, scrambling code 12
        ProviderServiceJobsTest.setDevice(app, "Op Two", "20810", false, 0, null, 45.76, 40);
        KpiProviderService service = KernelFixture.initKernel().getCustomerState().getProviderManager();
        service.startInternal().startCollecting();
        PscCountTable cells = CubeDatabaseManager.getInstance().getSdkCubeDatabase().getTable(PscCountTable.class);

        Integer psc = null;
        // Each of up to 100 rounds runs pending main-looper work, requests a radio part so the
        // provider reads the cell, queries the table by cid 4321 and lac 77, and sleeps 100 ms to
        // let writes made on other threads land. The loop ends at the first non-null result.
        for (int i = 0; i < 100 && psc == null; i++) {
            ShadowLooper.idleMainLooper();
            service.fillKpi(new EQRadioKpiPart());
            psc = cells.queryPsc(4321, 77, 0);
            Thread.sleep(100);
        }
        assertEquals(Integer.valueOf(12), psc);
    }
}
