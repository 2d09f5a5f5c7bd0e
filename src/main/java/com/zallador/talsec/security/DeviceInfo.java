/*
 * Copies the OS release, manufacturer and model from android.os.Build into a new JSONObject under
 * three keys.
 */
package com.zallador.talsec.security;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {

  public static final String RELEASE_KEY = Dbg.decode("");
  public static final String MANUFACTURER_KEY = Dbg.decode(Dbg.unwrap(""));
  public static final String MODEL_KEY = Dbg.decode(Dbg.unwrap(""));

  /**
   * Builds a new object on each call; a JSONException from put is passed to the caller.
   */
  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put(Dbg.decode(""), Build.VERSION.RELEASE);
    json.put(Dbg.decode(Dbg.unwrap("")), Build.MANUFACTURER);
    json.put(Dbg.decode(Dbg.unwrap("")), Build.MODEL);
    return json;
  }
}
