/*
 * Covers two stages: XmlJsonConverter turning XML into org.json objects, and Gson with
 * SsmChainedTestDeserializer building the chained test model from that JSON. It checks that
 * repeated elements become arrays, that text beside attributes goes under a content key, and that
 * lists named as ordered keep mixed children in document order. It also checks that a lone
 * scenario object is read as a list of one with empty defaults.
 */
package com.v3d.equalcore.internal.configuration.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.GsonBuilder;
import com.v3d.equalcore.internal.configuration.server.adapter.SsmChainedTestDeserializer;
import com.v3d.equalcore.internal.configuration.server.model.SsmChainedTest;
import com.v3d.equalcore.internal.utils.xml.XmlJsonConverter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class XmlConfigurationParsingTest {

    /**
     * orderedLists names the elements whose children are kept as an ordered array instead of being
     * grouped by tag.
     */
    private static JSONObject convert(String xml, String... orderedLists) throws Exception {
        return XmlJsonConverter.toJson(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
                Arrays.asList(orderedLists));
    }

    private static SsmChainedTest parse(String json) {
        return new GsonBuilder().registerTypeAdapter(SsmChainedTest.class, new SsmChainedTestDeserializer())
                .create().fromJson(json, SsmChainedTest.class);
    }

    @Test
    public void portalXmlReachesTheModelThroughGson() throws Exception {
        JSONObject json = convert("<response><configuration><chainedtests><ssm enable=\"true\">"
                + "<chainedtest label=\"night\" iteration=\"3\"><triggers><trigger id=\"1\"/><trigger id=\"4\"/></triggers>"
                + "<filters><filter id=\"2\"/></filters><adaptivetimer min=\"60\" default=\"300\"/>"
                + "</chainedtest></ssm></chainedtests></configuration></response>");
        // Walks from the root element down to the ssm object and hands it to the deserializer as a
        // JSON string.
        JSONObject ssm = json.getJSONObject("response").getJSONObject("configuration")
                .getJSONObject("chainedtests").getJSONObject("ssm");
        SsmChainedTest test = parse(ssm.toString());
        assertTrue(test.isEnable());
        // The converter yields attribute values as strings, as the period "6" below shows, so the
        // int 3 here is built from the string attribute.
        assertEquals(3, test.getSsmChainedtestScenarios().get(0).getIteration());
        // Two trigger elements become a list, and index 1 holds id 4.
        assertEquals(4, test.getSsmChainedtestScenarios().get(0).getTriggers().get(1).getId());
        assertEquals(2, test.getSsmChainedtestScenarios().get(0).getFilters().get(0).getId());
        assertEquals(300, test.getSsmChainedtestScenarios().get(0).getAdaptiveTimer().getDefault());
    }

    @Test
    public void aSingleScenarioIsAListOfOneAndMissingPartsAreEmpty() {
        // Here chainedtest is a single object, not an array, and enable is missing, which gives
        // false.
        SsmChainedTest test = parse("{\"chainedtest\":{\"label\":\"one\"}}");
        assertEquals(false, test.isEnable());
        assertEquals(1, test.getSsmChainedtestScenarios().size());
        // Missing triggers and scheduling come back as empty lists rather than null, so callers
        // can iterate them without null checks.
        assertTrue(test.getSsmChainedtestScenarios().get(0).getTriggers().isEmpty());
        assertTrue(test.getSsmChainedtestScenarios().get(0).getScheduling().getPeriod().isEmpty());
    }

    @Test
    public void textAttributesRepeatsAndOrderedLists() throws Exception {
        JSONObject root = convert("<r><url>http://a</url><url>http://b</url><gps enable=\"1\">x</gps>"
                + "<steps><pause period=\"5\"/><webtest url=\"u\"/><pause period=\"6\"/></steps></r>", "steps")
                .getJSONObject("r");
        // The repeated url element becomes an array in document order.
        assertEquals("http://b", root.getJSONArray("url").getString(1));
        // Element text that sits beside an attribute is stored under content.
        assertEquals("x", root.getJSONObject("gps").getString("content"));
        // Because steps is named as ordered, it becomes an array of one-key objects, so pause,
        // webtest, pause keep their interleaving: index 1 is the webtest and index 2 is the second
        // pause.
        JSONArray steps = root.getJSONArray("steps");
        assertEquals("u", steps.getJSONObject(1).getJSONObject("webtest").getString("url"));
        assertEquals("6", steps.getJSONObject(2).getJSONObject("pause").getString("period"));
    }
}
