/*
 * Converts a configuration server XML response into a ServerConfiguration model. parse first turns
 * the stream into a JSONObject, then rewrites the tree under response.configuration in place: a
 * lone slm surveytest object is wrapped in an array, and listed sections holding a non-object
 * value are removed. The cleaned JSON text is passed through the HtmlConverter and handed to a
 * Gson instance that carries a custom adapter for each model type registered in parse. Any failure
 * propagates as an exception to the caller.
 */
package com.v3d.equalcore.internal.configuration.server;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.gson.GsonBuilder;
import com.v3d.equalcore.external.ClusterStatus;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.configuration.server.adapter.ApplicationParamsAdapter;
import com.v3d.equalcore.internal.configuration.server.adapter.ApplicationStatisticsDeserializer;
import com.v3d.equalcore.internal.configuration.server.adapter.ApplicationStatisticsServicesAdapter;
import com.v3d.equalcore.internal.configuration.server.adapter.ClusterStatusAdapter;
import com.v3d.equalcore.internal.configuration.server.adapter.CustomsDeserializer;
import com.v3d.equalcore.internal.configuration.server.adapter.EventQuestionnaireDeserializer;
import com.v3d.equalcore.internal.configuration.server.adapter.EventQuestionnaireTriggerDeserializer;
import com.v3d.equalcore.internal.configuration.server.adapter.EventQuestionnairesDeserializer;
import com.v3d.equalcore.internal.configuration.server.adapter.FtptestAdapter;
import com.v3d.equalcore.internal.configuration.server.adapter.MscoreServersAdapter;
import com.v3d.equalcore.internal.configuration.server.adapter.OcmChainedTestDeserializer;
import com.v3d.equalcore.internal.configuration.server.adapter.OcmFieldTestAdapter;
import com.v3d.equalcore.internal.configuration.server.adapter.RoamingModeAdapter;
import com.v3d.equalcore.internal.configuration.server.adapter.RuleAdapter;
import com.v3d.equalcore.internal.configuration.server.adapter.RulesAdapter;
import com.v3d.equalcore.internal.configuration.server.adapter.SchedulingAdapter;
import com.v3d.equalcore.internal.configuration.server.adapter.SlmAdapter;
import com.v3d.equalcore.internal.configuration.server.adapter.SsmChainedTestDeserializer;
import com.v3d.equalcore.internal.configuration.server.adapter.StepsAdapter;
import com.v3d.equalcore.internal.configuration.server.adapter.SurveyAdapter;
import com.v3d.equalcore.internal.configuration.server.adapter.SurveysAdapter;
import com.v3d.equalcore.internal.configuration.server.adapter.ThroughputtestAdapter;
import com.v3d.equalcore.internal.configuration.server.adapter.TimeBasedMonitoringAdapter;
import com.v3d.equalcore.internal.configuration.server.adapter.TransitionAdapter;
import com.v3d.equalcore.internal.configuration.server.adapter.TransitionsAdapter;
import com.v3d.equalcore.internal.configuration.server.model.OcmChainedTest;
import com.v3d.equalcore.internal.configuration.server.model.OcmFieldTest;
import com.v3d.equalcore.internal.configuration.server.model.Scheduling;
import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;
import com.v3d.equalcore.internal.configuration.server.model.SsmChainedTest;
import com.v3d.equalcore.internal.configuration.server.model.Steps;
import com.v3d.equalcore.internal.configuration.server.model.Transition;
import com.v3d.equalcore.internal.configuration.server.model.Transitions;
import com.v3d.equalcore.internal.configuration.server.model.event.questionnaire.EventQuestionnaire;
import com.v3d.equalcore.internal.configuration.server.model.event.questionnaire.EventQuestionnaireTrigger;
import com.v3d.equalcore.internal.configuration.server.model.event.questionnaire.EventQuestionnaires;
import com.v3d.equalcore.internal.configuration.server.model.slm.Slm;
import com.v3d.equalcore.internal.configuration.server.model.slm.applicationstats.ApplicationStatisticsParameters;
import com.v3d.equalcore.internal.configuration.server.model.slm.applicationstats.ApplicationStatisticsServices;
import com.v3d.equalcore.internal.configuration.server.model.slm.applicationusage.ApplicationParams;
import com.v3d.equalcore.internal.configuration.server.model.slm.voice.Rule;
import com.v3d.equalcore.internal.configuration.server.model.slm.voice.Rules;
import com.v3d.equalcore.internal.configuration.server.model.steps.Ftptest;
import com.v3d.equalcore.internal.configuration.server.model.steps.MscoreServers;
import com.v3d.equalcore.internal.configuration.server.model.steps.Throughputtest;
import com.v3d.equalcore.internal.configuration.server.model.survey.Survey;
import com.v3d.equalcore.internal.configuration.server.model.survey.Surveys;
import com.v3d.equalcore.internal.configuration.server.model.tbm.TimeBasedMonitoring;
import com.v3d.equalcore.internal.configuration.server.model.ticket.Customs;
import com.v3d.equalcore.internal.utils.xml.XmlJsonConverter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a parser of server configuration. It transforms a configuration input stream into our own model.
 */
class ConfigServerParser {
  /**
   *  Strips HTML from the configuration JSON string.
   */
  private HtmlConverter htmlConverter;

  /**
   * Only used for testing.
   *
   * @param pConverter the html to string converter
   */
  @VisibleForTesting ConfigServerParser(@NonNull HtmlConverter pConverter) {
    // Tests inject a converter here; production code reaches this through the no-argument
    // constructor.
    htmlConverter = pConverter;
  }

  /**
   * Build the parser. No specific parser operation involved at construction time.
   */
  ConfigServerParser() {
    // Uses the Android Html based converter by default.
    this(new HtmlConverter());
  }

  /**
   * For every object child of response.configuration that has an slm object with a surveytest key,
   * replaces a single-object surveytest with a one-element JSONArray. Deserialization then sees an
   * array whether one or several surveytest entries arrived. Returns the same, mutated root.
   */
  private JSONObject normalizeSurveyTest(JSONObject configServerStream) throws JSONException {
    // getJSONObject throws JSONException when response or configuration is missing or is not an
    // object, which aborts parse.
    JSONObject configRoot = configServerStream.getJSONObject("response");
    configRoot = configRoot.getJSONObject("configuration");

    Iterator<String> objectKeys = configRoot.keys();

    while (objectKeys.hasNext()) {
      String key = objectKeys.next();
      // The instanceof test comes first because getJSONObject would throw on a string or array
      // child.
      if (configRoot.get(key) instanceof JSONObject && configRoot.getJSONObject(key).has("slm")) {

        if (configRoot.getJSONObject(key).getJSONObject("slm").has("surveytest")) {
          JSONObject slm = configRoot.getJSONObject(key).getJSONObject("slm");
          Object surveyTest = slm.get("surveytest");

          // A surveytest that is already a JSONArray, or any other non-object value, is left as it
          // is.
          if (surveyTest != null && surveyTest instanceof JSONObject) {
            JSONArray array = new JSONArray();
            array.put(surveyTest);
            // Only the nested slm object is modified, never configRoot's own keys, so the key
            // iterator keeps working.
            slm.put("surveytest", array);
          }
        }
      }
    }

    // The argument itself is returned, so callers may use either the result or their own
    // reference.
    return configServerStream;
  }

  /**
   * This method removes the listed sections under "response.configuration" whose value is not a JsonObject.
   *
   * @param configServerStream current server configuration as JsonObject
   * @return configServerStream the input JsonObject
   * @throws JSONException If JsonObject is incorrect (no response part for instance)
   */
  private JSONObject removeNonObjectSections(JSONObject configServerStream) throws JSONException {
    // Get response part
    JSONObject configRoot = configServerStream.getJSONObject("response");

    // Get configuration part.
    configRoot = configRoot.getJSONObject("configuration");

    // List of sections to avoid
    List<String> sectionsList =
        new ArrayList<String>() {{
          // Only these top-level sections are checked; any other key keeps its value whatever its
          // type.
          add("license");
          add("comlink");
          add("spooler");
          add("boot");
          add("spoolerlimit");
          add("gps");
          add("batteryprotection");
          add("smsenrichment");
          add("scheduling");
          add("transitions");
          add("datacollect");
          add("voice");
          add("throughput");
          add("data");
          add("ftp");
          add("web");
          add("sms");
          add("mms");
          add("isho");
          add("coverage");
          add("netstat");
          add("application");
          add("video");
          add("timebasedmonitoring");
          add("event_questionnaires");
          add("ticket");
          add("application_statistics");
          add("scenarios");
          add("chainedtests");
          add("mscore");
          add("surveys");
        }};

    // A listed section whose value is, for example, a plain string is dropped, so Gson sees the
    // section as absent instead of as a non-object value; absent sections and object sections are
    // kept. Looping over the fixed list rather than configRoot's keys means removals cannot
    // disturb the iteration.
    for (String element : sectionsList) {
      if (configRoot.has(element) && !(configRoot.get(element) instanceof JSONObject)) {
        // The key is deleted outright, so Gson finds no such field and leaves the matching model
        // field at its default.
        configRoot.remove(element);
      }
    }

    return configServerStream;
  }

  /**
   * Parses the configuration server response stream and returns a configuration model object.
   * This method examines the list found under the key "response.configuration".
   *
   * @param configServerStream  the stream of data received from the server.
   * @return  a {@link ServerConfiguration} representing the configuration
   * @throws Exception  when an error occur while parsing the configuration.
   */
  public ServerConfiguration parse(InputStream configServerStream) throws Exception {

    // The stream is read but not closed here; ConfigLoader.parseStream closes it in its finally
    // block.
    JSONObject configRoot = XmlJsonConverter.toJson(configServerStream, StepsAdapter.getConverterParameters());

    // Both steps mutate the same JSONObject and return it. Each reads response.configuration, so a
    // response without it fails in normalizeSurveyTest before any removal happens.
    configRoot = normalizeSurveyTest(configRoot);
    configRoot = removeNonObjectSections(configRoot);

    // A new builder and Gson instance are made on every call. Each registration binds a model
    // class to its own adapter, which Gson applies wherever that type appears in the
    // ServerConfiguration tree; a type without an entry uses Gson's default reflection-based
    // mapping.
    GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.registerTypeAdapter(Surveys.class, new SurveysAdapter());
    gsonBuilder.registerTypeAdapter(Survey.class, new SurveyAdapter());
    gsonBuilder.registerTypeAdapter(Rule.class, new RuleAdapter());
    gsonBuilder.registerTypeAdapter(Rules.class, new RulesAdapter());
    gsonBuilder.registerTypeAdapter(
        EventQuestionnaires.class, new EventQuestionnairesDeserializer());
    gsonBuilder.registerTypeAdapter(EventQuestionnaire.class, new EventQuestionnaireDeserializer());
    gsonBuilder.registerTypeAdapter(
        EventQuestionnaireTrigger.class, new EventQuestionnaireTriggerDeserializer());
    gsonBuilder.registerTypeAdapter(ApplicationParams.class, new ApplicationParamsAdapter());
    gsonBuilder.registerTypeAdapter(Scheduling.class, new SchedulingAdapter());
    gsonBuilder.registerTypeAdapter(TimeBasedMonitoring.class, new TimeBasedMonitoringAdapter());
    gsonBuilder.registerTypeAdapter(Transitions.class, new TransitionsAdapter());
    gsonBuilder.registerTypeAdapter(Transition.class, new TransitionAdapter());
    gsonBuilder.registerTypeAdapter(OcmChainedTest.class, new OcmChainedTestDeserializer());
    gsonBuilder.registerTypeAdapter(SsmChainedTest.class, new SsmChainedTestDeserializer());
    gsonBuilder.registerTypeAdapter(OcmFieldTest.class, new OcmFieldTestAdapter());
    gsonBuilder.registerTypeAdapter(ApplicationStatisticsParameters.class, new ApplicationStatisticsDeserializer());
    gsonBuilder.registerTypeAdapter(Steps.class, new StepsAdapter());
    gsonBuilder.registerTypeAdapter(Slm.class, new SlmAdapter());
    gsonBuilder.registerTypeAdapter(
        ApplicationStatisticsServices.class, new ApplicationStatisticsServicesAdapter());
    gsonBuilder.registerTypeAdapter(Throughputtest.class, new ThroughputtestAdapter());
    gsonBuilder.registerTypeAdapter(Ftptest.class, new FtptestAdapter());
    gsonBuilder.registerTypeAdapter(MscoreServers.class, new MscoreServersAdapter());
    gsonBuilder.registerTypeAdapter(ClusterStatus.class, new ClusterStatusAdapter());
    gsonBuilder.registerTypeAdapter(RoamingMode.class, new RoamingModeAdapter());
    gsonBuilder.registerTypeAdapter(Customs.class, new CustomsDeserializer());

    // The whole JSON text, not single values, goes through stripHtml, so an HTML entity such as
    // &amp; anywhere in it is decoded to & before Gson reads it. Errors here, like those above,
    // propagate out of parse; ConfigLoader.parseStream logs them and rethrows them as
    // EQTechnicalException 6000.
    return gsonBuilder
        .create()
        .fromJson(htmlConverter.stripHtml(configRoot.toString()), ServerConfiguration.class);
  }
}
