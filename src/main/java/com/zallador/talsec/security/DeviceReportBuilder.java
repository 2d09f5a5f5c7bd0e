/*
 * Turns an AppInfo into a JSON report made of six top-level values, a nested object holding six
 * integrity values, and two optional strings: the package name and the extra value. The keys are
 * decoded inline in buildReport on each call.
 */
package com.zallador.talsec.security;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceReportBuilder {

  public static final String REPORT_FIELD_01 = Dbg.decode("");
  public static final String REPORT_FIELD_02 = Dbg.decode(Dbg.unwrap(""));
  public static final String REPORT_FIELD_03 = Dbg.decode(Dbg.unwrap(""));
  public static final String REPORT_FIELD_04 = Dbg.decode(Dbg.unwrap(""));
  public static final String REPORT_FIELD_05 = Dbg.decode(Dbg.unwrap(""));
  public static final String REPORT_FIELD_06 = Dbg.decode(Dbg.unwrap(""));
  public static final String REPORT_FIELD_07 = Dbg.decode(Dbg.unwrap(""));
  public static final String REPORT_FIELD_08 = Dbg.decode(Dbg.unwrap(""));
  public static final String REPORT_FIELD_09 = Dbg.decode(Dbg.unwrap(""));
  public static final String REPORT_FIELD_10 = Dbg.decode(Dbg.unwrap(""));
  public static final String REPORT_FIELD_11 = Dbg.decode(Dbg.unwrap(""));
  public static final String REPORT_FIELD_12 = Dbg.decode(Dbg.unwrap(""));
  public static final String REPORT_FIELD_13 = Dbg.decode(Dbg.unwrap(""));
  public static final String REPORT_FIELD_14 = Dbg.decode(Dbg.unwrap(""));

  /**
   * Each getter is called once, in the order shown, and any JSONException from put propagates, so
   * the caller gets either the full report or an exception.
   */
  public JSONObject buildReport(AppInfo info) throws JSONException {
    JSONObject json = new JSONObject();
    json.put(Dbg.decode(""), info.getId());
    String packageName = info.getPackageName();
    // Package name and extra are the only values guarded by a null check, and their keys are
    // skipped when they are null; every other getter's value is put unconditionally.
    if (packageName != null) {
      json.put(Dbg.decode(Dbg.unwrap("")), packageName);
    }
    json.put(Dbg.decode(Dbg.unwrap("")), info.getVersion());
    json.put(Dbg.decode(Dbg.unwrap("")), info.getSignature());
    json.put(Dbg.decode(Dbg.unwrap("")), info.getInstaller());
    json.put(Dbg.decode(Dbg.unwrap("")), info.getBuild());

    // The six integrity values are collected in a separate object, which is filled completely
    // before it is attached under one top-level key.
    JSONObject integrityJson = new JSONObject();
    integrityJson.put(Dbg.decode(Dbg.unwrap("")), info.getHashes());
    integrityJson.put(Dbg.decode(Dbg.unwrap("")), info.getFlags());
    integrityJson.put(Dbg.decode(Dbg.unwrap("")), info.getCount());
    integrityJson.put(Dbg.decode(Dbg.unwrap("")), info.getSource());
    integrityJson.put(Dbg.decode(Dbg.unwrap("")), info.getMode());
    integrityJson.put(Dbg.decode(Dbg.unwrap("")), info.getLevel());

    json.put(Dbg.decode(Dbg.unwrap("")), integrityJson);
    String hook = info.getExtra();
    if (hook != null) {
      json.put(Dbg.decode(Dbg.unwrap("")), hook);
    }

    return json;
  }
}
