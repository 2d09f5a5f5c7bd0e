/*
 * Fills a Steps object from the array made of the "steps" element, which getConverterParameters
 * asks the converter to keep in order. Each entry is an object whose keys are step element names.
 * A known name picks a Step subclass from STEP_TYPES, and the inherited reader builds its value.
 * The step is appended, so the list follows the array order. The base read is never used for the
 * root.
 */
package com.v3d.equalcore.internal.configuration.server.adapter;

import androidx.annotation.NonNull;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.v3d.equalcore.internal.configuration.server.model.Steps;
import com.v3d.equalcore.internal.configuration.server.model.steps.Coveragetest;
import com.v3d.equalcore.internal.configuration.server.model.steps.Ftptest;
import com.v3d.equalcore.internal.configuration.server.model.steps.Mailtest;
import com.v3d.equalcore.internal.configuration.server.model.steps.Mscoretest;
import com.v3d.equalcore.internal.configuration.server.model.steps.Pause;
import com.v3d.equalcore.internal.configuration.server.model.steps.Pingtest;
import com.v3d.equalcore.internal.configuration.server.model.steps.ScoringTest;
import com.v3d.equalcore.internal.configuration.server.model.steps.Smstest;
import com.v3d.equalcore.internal.configuration.server.model.steps.Step;
import com.v3d.equalcore.internal.configuration.server.model.steps.Videotest;
import com.v3d.equalcore.internal.configuration.server.model.steps.Voicetest;
import com.v3d.equalcore.internal.configuration.server.model.steps.Webtest;
import com.v3d.equalcore.internal.configuration.server.model.steps.Throughputtest;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the steps of a scenario. The converter keeps the children of "steps" in their order, as an
 * array of one-key objects {step element name: step}; each name gives the step's class, unknown
 * names are skipped.
 */
public class StepsAdapter extends ListWrappingAdapter<Steps> {

  /**
   * Keys are compared case-sensitively, so "FtpTest" is not found and that step is dropped; a new
   * step type needs an entry here as well as its class.
   */
  private static final Map<String, Class<? extends Step>> STEP_TYPES = new HashMap<>();

  static {
    STEP_TYPES.put("coveragetest", Coveragetest.class);
    STEP_TYPES.put("ftptest", Ftptest.class);
    STEP_TYPES.put("throughputtest", Throughputtest.class);
    STEP_TYPES.put("mailtest", Mailtest.class);
    STEP_TYPES.put("mscoretest", Mscoretest.class);
    STEP_TYPES.put("scoringtest", ScoringTest.class);
    STEP_TYPES.put("pause", Pause.class);
    STEP_TYPES.put("pingtest", Pingtest.class);
    STEP_TYPES.put("smstest", Smstest.class);
    STEP_TYPES.put("videotest", Videotest.class);
    STEP_TYPES.put("voicetest", Voicetest.class);
    STEP_TYPES.put("webtest", Webtest.class);
  }

  public StepsAdapter() {
    // deserialize is overridden below, so this root type is not used to read; no nested classes
    // are named, so values inside a step go to the context.
    super(Steps.class);
  }

  /**
   * @return the XML elements whose children keep their order, for XmlJsonConverter
   */
  @NonNull
  public static Collection<String> getConverterParameters() {
    return Collections.singletonList("steps");
  }

  @Override
  public Steps deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    Steps steps = new Steps();
    // Anything but an array, including null or JsonNull, gives an empty Steps rather than an
    // error.
    if (json == null || !json.isJsonArray()) {
      return steps;
    }
    for (JsonElement element : json.getAsJsonArray()) {
      // Primitive, null or array entries are skipped without error.
      if (!element.isJsonObject()) {
        continue;
      }
      // Usually one key per entry; if an object holds several, each known key adds a step, in the
      // object's key order.
      for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
        Class<? extends Step> type = STEP_TYPES.get(entry.getKey());
        if (type != null) {
          // read creates the concrete class taken from the map, for example a Pingtest for
          // "pingtest", not a bare Step.
          steps.getSteps().add(read(entry.getValue(), type, context));
        }
      }
    }
    return steps;
  }
}
