/*
 * Checks rules of the KPI model: event server ids, TBM value formatting, stored status codes, mail
 * throughput and survey ordering. It also checks the conversions between KPI part objects and
 * their protobuf messages. Each adapter case builds a part, turns it into a message with
 * generateProtocolBufferFromKpi and reads it back with generateKpiFromProtocolBuffer, so a field
 * dropped in either direction fails. The whole-KPI case also encodes to bytes and decodes again,
 * which covers the wire format as well as the objects.
 */
package com.v3d.equalcore.internal.kpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.v3d.equalcore.external.manager.result.data.cube.EQTechnology;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.external.manager.result.enums.EQSimStatus;
import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.external.manager.result.enums.LineType;
import com.v3d.equalcore.external.manager.ticket.EQQuestionAnswers;
import com.v3d.equalcore.internal.kpi.enums.EQActivityType;
import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;
import com.v3d.equalcore.internal.kpi.part.EQActivityKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQTbmKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQTechnologyKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.kpi.part.GatewayKpiPart;
import com.v3d.equalcore.internal.kpi.part.ShooterKpiPart;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.ActivityPartPojoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.FixedLinePartPojoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.GpsPojoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.HomeGatewayPartPojoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.RadioBeginLightPartPojoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.RadioEndPojoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.ShooterPartPojoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.SimPojoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.TechnoBeginPojoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.WifiEndPojoAdapter;
import com.v3d.equalcore.internal.kpi.rawdata.EQMailRawData;
import com.v3d.equalcore.internal.kpi.survey.EQSurveyAnswerKpi;
import com.v3d.equalcore.internal.kpi.survey.EQSurveyKpi;
import com.v3d.equalcore.internal.kpi.survey.EQSurveyQuestionKpi;
import com.v3d.equalcore.internal.provider.EQKpiEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

import fr.v3d.model.proto.Activity;
import fr.v3d.model.proto.Gps;
import fr.v3d.model.proto.Kpi;
import fr.v3d.model.proto.Sim;

/**
 * Rules that the KPI model carries for the jobs that store, send and read KPIs.
 */
@RunWith(RobolectricTestRunner.class)
public class KpiModelTest {

    /** The server ids read back from the configuration and the TBM values name the same events. */
    @Test
    public void eventServerIdsRoundTripAndIndexTheEvents() {
        for (EQKpiEvents event : EQKpiEvents.values()) {
            // fromInt must return the very constant whose id it is given, so no two events share a
            // server id.
            assertSame(event, EQKpiEvents.fromInt(event.getServerId()));
            // EQTbmKpiPart.toString reads the event back as values()[serverId]
            assertSame(event, EQKpiEvents.values()[event.getServerId()]);
        }
        // Ids just outside the range give null rather than throwing; with the values() check
        // above, server ids are exactly the ordinals 0 to values().length - 1.
        assertNull(EQKpiEvents.fromInt(-1));
        assertNull(EQKpiEvents.fromInt(EQKpiEvents.values().length));
        // Ids that the events of the providers return themselves
        assertEquals(4, EQKpiEvents.RADIO_NETSTAT_CHANGED.getServerId());
        // Pinning two ids by number also pins the constant order, since a constant inserted before
        // them would shift their ordinals and so their ids.
        assertEquals(30, EQKpiEvents.EVENT_APP_VOLUME.getServerId());
    }

    /** A TBM part keeps one value an event and formats them in server id order. */
    @Test
    public void tbmPartKeepsLastValueOfEachEventInServerIdOrder() {
        // Values are keyed by server id, so adding a second value for the same event replaces the
        // first rather than adding an entry.
        EQTbmKpiPart part = new EQTbmKpiPart();
        part.setTerminaisonCodeMsg("end");
        part.setDuration(30L);
        part.addValue(EQKpiEvents.WIFI_STATUS_CHANGED, "wifi");
        part.addValue(EQKpiEvents.RADIO_BEARER_CHANGED, "old");
        part.addValue(EQKpiEvents.RADIO_BEARER_CHANGED, "lte");

        assertEquals(2, part.getValues().size());
        assertEquals("lte", part.getValues().get(EQKpiEvents.RADIO_BEARER_CHANGED.getServerId()));
        // The output is the termination message, the duration, then one value per event by server
        // id: RADIO_BEARER_CHANGED comes before WIFI_STATUS_CHANGED although it was added later.
        assertEquals("end;30;lte;wifi", part.formatKpi());
    }

    /** Stored codes decode back to their status; a code out of range is UNKNOWN, not a crash. */
    @Test
    public void storedCodesDecodeToTheirValues() {
        for (EQNetworkStatus status : EQNetworkStatus.values()) {
            // getValue decodes a stored ordinal, so reordering the EQNetworkStatus constants would
            // change the meaning of codes already stored.
            assertSame(status, EQNetworkStatus.getValue(status.ordinal()));
        }
        // Both -1 and values().length, one past the last ordinal, fall back to UNKNOWN.
        assertSame(EQNetworkStatus.UNKNOWN, EQNetworkStatus.getValue(-1));
        assertSame(EQNetworkStatus.UNKNOWN, EQNetworkStatus.getValue(EQNetworkStatus.values().length));
        // The technology cube keeps the technology with the higher value as the best one
        assertTrue(EQTechnology.techno5G.getValue() > EQTechnology.techno4G.getValue());
        assertTrue(EQTechnology.techno2G.getValue() > EQTechnology.technoNC.getValue());
    }

    /** A mail upload sample gives its throughput in kbit/s, and none without a duration. */
    @Test
    public void mailSampleThroughput() {
        // Read as bytes over milliseconds: 125000 * 8 bits / 1000 ms = 1000 bits per ms, which is
        // 1000 kbit/s.
        assertEquals(1000.0, new EQMailRawData(0L, 0, 125000L, 1000L).getThroughput(), 1e-9);
        // A zero duration gives 0.0 instead of a division by zero.
        assertEquals(0.0, new EQMailRawData(0L, 0, 125000L, 0L).getThroughput(), 1e-9);
    }

    /** A survey answers its questions in position order, the later response at a position winning. */
    @Test
    public void surveyResponsesFollowTheirPositions() {
        EQSurveyKpi survey = new EQSurveyKpi();
        // Positions are list slots filled out of order: slot 1 is set before slot 0, and the
        // answers still come out in slot order.
        survey.addQuestionsResponses(1, new EQSurveyQuestionKpi(2, "Second", new EQSurveyAnswerKpi(20, "No", false)));
        survey.addQuestionsResponses(0, new EQSurveyQuestionKpi(1, "First", new EQSurveyAnswerKpi(10, "Slow", true)));
        // A second response at slot 1 replaces "Second", so two answers remain, not three.
        survey.addQuestionsResponses(1, new EQSurveyQuestionKpi(3, "Third", new EQSurveyAnswerKpi(30, "Yes", false)));

        List<EQQuestionAnswers> answers = survey.getQuestionAnswers();
        assertEquals(2, answers.size());
        assertEquals("First", answers.get(0).getQuestionLabel());
        assertEquals("Slow", answers.get(0).getAnswerLabel());
        // The free-text flag comes from the third argument of the answer constructor, true for
        // "Slow".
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
        // The address was never set, and it reads back as null.
        assertNull(back.getAddress());
        // The part counts as valid because it carries a position; the null-message case below
        // gives a part without one, which is invalid.
        assertTrue(back.isValid());
        // No part gives no message, and no message a part without a position
        assertNull(new GpsPojoAdapter().generateProtocolBufferFromKpi(null));
        assertFalse(new GpsPojoAdapter().generateKpiFromProtocolBuffer(null).isValid());
    }

    /** The parts of a KPI travel in its message, through its bytes, and read back as they were. */
    @Test
    public void kpiPartsRoundTripThroughTheKpiMessage() throws IOException {
        EQSimKpiPart sim = new EQSimKpiPart();
        sim.setStatus(EQSimStatus.READY);
        sim.setMcc(208);
        sim.setImsi("208011234567890");
        EQRadioKpiPart radio = new EQRadioKpiPart();
        radio.setTechnology(EQNetworkType.LTE);
        radio.setNetState(EQNetworkStatus.HOME_NETWORK);
        radio.setCid(4242);
        radio.setEarfcn(6300);
        EQWiFiKpiPart wifi = new EQWiFiKpiPart();
        wifi.setSsid("box");
        wifi.setStatus(EQWiFiStatus.CONNECTED);
        GatewayKpiPart gateway = new GatewayKpiPart();
        gateway.setCPEModel("cpe");
        gateway.setLineType(LineType.VDSL);
        gateway.setRxBandwidth(100000L);

        // One builder holds every part, each made by its own adapter; the same radio part feeds
        // both radio_begin and radio_end, and the same gateway part feeds both home_gateway and
        // fixed_line.
        Kpi kpi = new Kpi.Builder()
                .kpi_type("HTTP")
                .sim(new SimPojoAdapter().generateProtocolBufferFromKpi(sim))
                .radio_begin(new RadioBeginLightPartPojoAdapter().generateProtocolBufferFromKpi(radio))
                .radio_end(new RadioEndPojoAdapter().generateProtocolBufferFromKpi(radio))
                .wifi_end(new WifiEndPojoAdapter().generateProtocolBufferFromKpi(wifi))
                .home_gateway(new HomeGatewayPartPojoAdapter().generateProtocolBufferFromKpi(gateway))
                .fixed_line(new FixedLinePartPojoAdapter().generateProtocolBufferFromKpi(gateway))
                .build();
        // Encoding to bytes and decoding again, then comparing with equals, shows every field set
        // above survives the wire format.
        Kpi read = Kpi.ADAPTER.decode(kpi.encode());
        assertEquals(kpi, read);

        EQSimKpiPart simBack = new SimPojoAdapter().generateKpiFromProtocolBuffer(read.sim);
        assertSame(EQSimStatus.READY, simBack.getStatus());
        assertEquals("208011234567890", simBack.getImsi());
        EQRadioKpiPart begin = new RadioBeginLightPartPojoAdapter().generateKpiFromProtocolBuffer(read.radio_begin);
        // The end form is read from the same radio part as the begin form, so the two forms can be
        // compared field by field.
        EQRadioKpiPart end = new RadioEndPojoAdapter().generateKpiFromProtocolBuffer(read.radio_end);
        assertSame(EQNetworkType.LTE, end.getTechnology());
        assertSame(EQNetworkStatus.HOME_NETWORK, begin.getNetState());
        assertEquals(Integer.valueOf(4242), begin.getCid());
        // The start of a KPI has the light radio form, without the channel
        assertNull(begin.getProtoEarfcn());
        // The end form does carry the channel, so the 6300 that the light begin form dropped comes
        // back here.
        assertEquals(Integer.valueOf(6300), end.getEarfcn());
        EQWiFiKpiPart wifiBack = new WifiEndPojoAdapter().generateKpiFromProtocolBuffer(read.wifi_end);
        assertEquals("box", wifiBack.getSsid());
        assertSame(EQWiFiStatus.CONNECTED, wifiBack.getStatus());
        // One gateway part gives both messages, and both fill it back
        GatewayKpiPart gatewayBack = new FixedLinePartPojoAdapter().generateKpiFromProtocolBuffer(read.fixed_line,
                new HomeGatewayPartPojoAdapter().generateKpiFromProtocolBuffer(read.home_gateway, new GatewayKpiPart()));
        // The home gateway adapter fills a new part and hands it to the fixed line adapter, which
        // adds to it, so the fields of both messages are checked on one object.
        assertEquals("cpe", gatewayBack.getCPEModel());
        assertSame(LineType.VDSL, gatewayBack.getLineType());
        assertEquals(Long.valueOf(100000L), gatewayBack.getRxBandwidth());
    }

    /** Codes of the messages: UNKNOWN is not sent, a code that names no value reads as none. */
    @Test
    public void partCodesReadBackOnlyForKnownValues() {
        EQTechnologyKpiPart techno = new EQTechnologyKpiPart();
        techno.setTechnologyBearer(EQNetworkType.UNKNOWN);
        // An anonymous subclass with no overrides gives a concrete EQKpiBase to hold the
        // technology part, because the adapter reads from the KPI rather than from the bare part.
        EQKpiBase kpi = new EQKpiBase() {
        };
        kpi.setTechnologyStart(techno);
        // With the bearer UNKNOWN, techno_id is left unset in the message.
        assertNull(new TechnoBeginPojoAdapter().generateProtocolBufferFromKpi(kpi).techno_id);
        // The bearer is changed on the same part after it was attached, and the next conversion
        // reads NR from it.
        techno.setTechnologyBearer(EQNetworkType.NR);
        EQTechnologyKpiPart technoBack = new TechnoBeginPojoAdapter().generateKpiFromProtocolBuffer(
                new TechnoBeginPojoAdapter().generateProtocolBufferFromKpi(kpi));
        assertSame(EQNetworkType.NR, technoBack.getTechnologyBearer());

        // values().length is one past the last EQSimStatus ordinal, so this code names no status
        // and the part comes back with a null status.
        Sim unknownStatus = new Sim.Builder().sim_status_id(new fr.v3d.model.proto.Int32Value(EQSimStatus.values().length)).build();
        assertNull(new SimPojoAdapter().generateKpiFromProtocolBuffer(unknownStatus).getStatus());

        // The activity's time travels in whole seconds
        EQActivityKpiPart activity = new EQActivityKpiPart();
        activity.setActivityType(EQActivityType.WALKING);
        activity.setTimestamp(1500000000999L);
        Activity message = new ActivityPartPojoAdapter().generateProtocolBufferFromKpi(activity);
        // 1500000000999 ms is divided down to whole seconds, 1500000000, dropping the 999 ms, and
        // sent as a string.
        assertEquals("1500000000", message.activity_age.value);
        EQActivityKpiPart activityBack = new ActivityPartPojoAdapter().generateKpiFromProtocolBuffer(message);
        assertSame(EQActivityType.WALKING, activityBack.getActivityType());
        // Reading back multiplies by 1000, so the timestamp returns as 1500000000000, 999 ms
        // earlier than the value that was set.
        assertEquals(Long.valueOf(1500000000000L), activityBack.getTimestamp());
        // As with the GPS adapter, a null part gives a null message.
        assertNull(new SimPojoAdapter().generateProtocolBufferFromKpi(null));
    }

    /** The shooter part keeps its termination message through its message, as the scoring reads it. */
    @Test
    public void shooterPartRoundTripsThroughItsMessage() {
        ShooterKpiPart part = new ShooterKpiPart();
        part.setEndId(5);
        part.setTerminaisonCode("Data computation failed (no results found)");
        ShooterPartPojoAdapter adapter = new ShooterPartPojoAdapter();
        // The parts are compared through their toString text, which covers the end id and the
        // termination code together.
        assertEquals(part.toString(), adapter.generateKpiFromProtocolBuffer(adapter.generateProtocolBufferFromKpi(part)).toString());
    }

    /** The radio part of a KPI's end keeps its served signal through its message. */
    @Test
    public void radioEndPartKeepsItsServedSignal() {
        EQRadioKpiPart radio = new EQRadioKpiPart();
        // The served signal is set as a float on the extended radio part but read back as an
        // Integer, so -95f comes back as -95.
        radio.getRadioKpiPartExtended().setServedSignal(-95f);
        RadioEndPojoAdapter adapter = new RadioEndPojoAdapter();
        assertEquals(Integer.valueOf(-95), adapter.generateKpiFromProtocolBuffer(adapter.generateProtocolBufferFromKpi(radio)).getServedSignal());
    }
}
