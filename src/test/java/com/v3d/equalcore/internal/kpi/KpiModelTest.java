package com.v3d.equalcore.internal.kpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.v3d.equalcore.external.manager.result.data.cube.EQTechnology;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.external.manager.ticket.EQQuestionAnswers;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQTbmKpiPart;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.GpsPojoAdapter;
import com.v3d.equalcore.internal.kpi.rawdata.EQMailRawData;
import com.v3d.equalcore.internal.kpi.survey.EQSurveyAnswerKpi;
import com.v3d.equalcore.internal.kpi.survey.EQSurveyKpi;
import com.v3d.equalcore.internal.kpi.survey.EQSurveyQuestionKpi;
import com.v3d.equalcore.internal.provider.EQKpiEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import fr.v3d.model.proto.Gps;

/**
 * Rules that the KPI model carries for the jobs that store, send and read KPIs.
 */
@RunWith(RobolectricTestRunner.class)
public class KpiModelTest {

    /** The server ids read back from the configuration and the TBM values name the same events. */
    @Test
    public void eventServerIdsRoundTripAndIndexTheEvents() {
        for (EQKpiEvents event : EQKpiEvents.values()) {
            assertSame(event, EQKpiEvents.fromInt(event.getServerId()));
            // EQTbmKpiPart.toString reads the event back as values()[serverId]
            assertSame(event, EQKpiEvents.values()[event.getServerId()]);
        }
        assertNull(EQKpiEvents.fromInt(-1));
        assertNull(EQKpiEvents.fromInt(EQKpiEvents.values().length));
        // Ids that the events of the providers return themselves
        assertEquals(4, EQKpiEvents.RADIO_NETSTAT_CHANGED.getServerId());
        assertEquals(30, EQKpiEvents.EVENT_APP_VOLUME.getServerId());
    }

    /** A TBM part keeps one value an event and formats them in server id order. */
    @Test
    public void tbmPartKeepsLastValueOfEachEventInServerIdOrder() {
        EQTbmKpiPart part = new EQTbmKpiPart();
        part.setTerminaisonCodeMsg("end");
        part.setDuration(30L);
        part.addValue(EQKpiEvents.WIFI_STATUS_CHANGED, "wifi");
        part.addValue(EQKpiEvents.RADIO_BEARER_CHANGED, "old");
        part.addValue(EQKpiEvents.RADIO_BEARER_CHANGED, "lte");

        assertEquals(2, part.getValues().size());
        assertEquals("lte", part.getValues().get(EQKpiEvents.RADIO_BEARER_CHANGED.getServerId()));
        assertEquals("end;30;lte;wifi", part.formatKpi());
    }

    /** Stored codes decode back to their status; a code out of range is UNKNOWN, not a crash. */
    @Test
    public void storedCodesDecodeToTheirValues() {
        for (EQNetworkStatus status : EQNetworkStatus.values()) {
            assertSame(status, EQNetworkStatus.getValue(status.ordinal()));
        }
        assertSame(EQNetworkStatus.UNKNOWN, EQNetworkStatus.getValue(-1));
        assertSame(EQNetworkStatus.UNKNOWN, EQNetworkStatus.getValue(EQNetworkStatus.values().length));
        // The technology cube keeps the technology with the higher value as the best one
        assertTrue(EQTechnology.techno5G.getValue() > EQTechnology.techno4G.getValue());
        assertTrue(EQTechnology.techno2G.getValue() > EQTechnology.technoNC.getValue());
    }

    /** A mail upload sample gives its throughput in kbit/s, and none without a duration. */
    @Test
    public void mailSampleThroughput() {
        assertEquals(1000.0, new EQMailRawData(0L, 0, 125000L, 1000L).getThroughput(), 1e-9);
        assertEquals(0.0, new EQMailRawData(0L, 0, 125000L, 0L).getThroughput(), 1e-9);
    }

    /** A survey answers its questions in position order, the later response at a position winning. */
    @Test
    public void surveyResponsesFollowTheirPositions() {
        EQSurveyKpi survey = new EQSurveyKpi();
        survey.addQuestionsResponses(1, new EQSurveyQuestionKpi(2, "Second", new EQSurveyAnswerKpi(20, "No", false)));
        survey.addQuestionsResponses(0, new EQSurveyQuestionKpi(1, "First", new EQSurveyAnswerKpi(10, "Slow", true)));
        survey.addQuestionsResponses(1, new EQSurveyQuestionKpi(3, "Third", new EQSurveyAnswerKpi(30, "Yes", false)));

        List<EQQuestionAnswers> answers = survey.getQuestionAnswers();
        assertEquals(2, answers.size());
        assertEquals("First", answers.get(0).getQuestionLabel());
        assertEquals("Slow", answers.get(0).getAnswerLabel());
        assertTrue(answers.get(0).isFreeText());
        assertEquals("Third", answers.get(1).getQuestionLabel());
        assertFalse(answers.get(1).isFreeText());
    }

    /** The reverse geocoding reads the tracker's position and writes the address back. */
    @Test
    public void gpsPartRoundTripsThroughItsMessage() {
        EQGpsKpiPart part = new EQGpsKpiPart();
        part.setLatitude(48.85);
        part.setLongitude(2.35);
        part.setCity("Paris");

        Gps gps = new GpsPojoAdapter().generateProtocolBufferFromKpi(part);
        EQGpsKpiPart back = new GpsPojoAdapter().generateKpiFromProtocolBuffer(gps);

        assertEquals(48.85, back.getLatitude(), 1e-9);
        assertEquals(2.35, back.getLongitude(), 1e-9);
        assertEquals("Paris", back.getCity());
        assertNull(back.getAddress());
        assertTrue(back.isValid());
        // No part gives no message, and no message a part without a position
        assertNull(new GpsPojoAdapter().generateProtocolBufferFromKpi(null));
        assertFalse(new GpsPojoAdapter().generateKpiFromProtocolBuffer(null).isValid());
    }
}
