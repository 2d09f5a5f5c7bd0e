/*
 * Round-trips KPIs and KPI parts through the helper's cached DAOs. Each test gets a new helper in
 * open, which close releases after the test. Every test writes through one DAO and then reads or
 * counts through the same DAO or another. The update and delete assertions show that these calls
 * also reach the part rows attached to a KPI.
 */
package com.v3d.equalcore.internal.database2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.dao.Dao;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.EQIshoKpi;
import com.v3d.equalcore.internal.kpi.base.EQPingKpi;
import com.v3d.equalcore.internal.kpi.part.EQApnKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQIshoKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQPingKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.provider.impl.connection.model.ApnModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KpiDatabaseHelperTest {

    private KpiDatabaseHelper helper;

    @Before
    public void open() {
        helper = new KpiDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        helper.close();
    }

    /**
     * Builds a ping KPI in SSM mode with only its ping time set, and stores it. The returned
     * object carries the id that create assigned, which the update test uses to query the row
     * back.
     */
    private EQPingKpi storePing(long pingTime) throws Exception {
        EQPingKpi kpi = new EQPingKpi(EQServiceMode.SSM);
        kpi.getPingKpiPart().setPingTime(pingTime);
        helper.getCachedDao(EQPingKpi.class).create(kpi);
        return kpi;
    }

    @Test
    public void storedKpiReadsBackWithItsParts() throws Exception {
        storePing(42L);

        // The DAO is typed on EQKpiInterface, so each row must be cast back to EQPingKpi to reach
        // its part.
        List<EQKpiInterface> rows = helper.getCachedDao(EQPingKpi.class).queryForAll();

        // A count of exactly one holds only if the database contains no rows left by another test.
        assertEquals(1, rows.size());
        EQPingKpiPart part = ((EQPingKpi) rows.get(0)).getPingKpiPart();
        assertEquals(Long.valueOf(42L), part.getPingTime());
    }

    @Test
    public void updateAndDeleteReachTheForeignParts() throws Exception {
        EQPingKpi kpi = storePing(42L);
        kpi.getPingKpiPart().setPingTime(7L);

        // More than one changed row means the update went past the KPI row into its part rows. The
        // read-back then shows the new ping time of 7.
        assertTrue(helper.update(kpi) > 1);
        EQPingKpi read = (EQPingKpi) helper.getCachedDao(EQPingKpi.class).queryForId(kpi.getId());
        assertEquals(Long.valueOf(7L), read.getPingKpiPart().getPingTime());

        // The KPI row goes with its own parts and those of its base class.
        assertTrue(helper.delete(kpi) > 1);
        Dao<EQKpiInterface, Integer> parts = helper.getCachedDao(EQPingKpiPart.class);
        assertEquals(0, parts.countOf());
        assertEquals(0, helper.getCachedDao(EQRadioKpiPart.class).countOf());
        assertEquals(0, helper.getCachedDao(EQPingKpi.class).countOf());
    }

    @Test
    public void ishoKpiReadsBackWithItsChangeType() throws Exception {
        EQIshoKpi kpi = new EQIshoKpi(EQServiceMode.SLM);
        kpi.getIshoKpiPart().setChangeType(EQIshoKpiPart.EQIshoChangeType.VOICE);
        kpi.getIshoKpiPart().setVoiceIdentifier(5L);
        helper.getCachedDao(EQIshoKpi.class).create(kpi);

        EQIshoKpi read = (EQIshoKpi) helper.getCachedDao(EQIshoKpi.class).queryForId(kpi.getId());

        // The part's text form joins the change type and the voice identifier with a semicolon, so
        // this one check shows that both columns came back.
        assertEquals("VOICE;5", read.getIshoKpiPart().toString());
    }

    @Test
    public void apnPartReadsBackWithItsApn() throws Exception {
        EQApnKpiPart part = new EQApnKpiPart();
        part.setApn(new ApnModel(null, "internet", 0));
        helper.getCachedDao(EQApnKpiPart.class).create(part);

        EQApnKpiPart read = (EQApnKpiPart) helper.getCachedDao(EQApnKpiPart.class).queryForId(part.getId());

        assertEquals("internet", read.getApn().getApnLabel());
    }
}
