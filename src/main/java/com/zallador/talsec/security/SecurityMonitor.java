/*
 * Builds threat reports and sends them through Reporter when reporting is enabled. start builds a
 * package-aware report on the caller's thread, runCheckSync builds one from lists of check items,
 * and runCheckAsync does the same on a new thread; all three end in sendReport.
 */
package com.zallador.talsec.security;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Set;

import org.json.JSONException;

public final class SecurityMonitor {

  static {
    // The native library loads when the class is initialised, so a load failure surfaces on the
    // first use of SecurityMonitor.
    System.loadLibrary(Dbg.decode(""));
  }

  public final AppInfo appInfo;
  public final ConfigProvider provider;
  public final ConfigContract settings;
  public final ConfigContract.BoolContract settingsOptions;
  public final String token;

  public SecurityMonitor(
      @NonNull ConfigProvider provider,
      @NonNull AppInfo appInfo,
      @Nullable String token,
      @NonNull ConfigContract settings) {
    this.provider = provider;
    this.token = token;
    this.appInfo = appInfo;
    this.settings = settings;
    // The options are read once here and used by sendReport, while isEnabled calls getOptions
    // again on every call.
    this.settingsOptions = this.settings.getOptions();
  }

  private void runCheck(
      String os,
      List<CheckItem> items,
      List<CheckItem> addition) {
    runCheckSync(os, items, addition);
  }

  public SecurityState getProviderState() {
    return provider.getState();
  }

  /***
   * Starts a threat monitor check with a provided context.
   *
   * @param context Application context. Must not be {@code null}.
   */
  public void start(@NonNull Context context) {
    Set packages = null;
    if (isEnabled()) {
      // Installed packages are collected only when monitoring is enabled; otherwise the task
      // receives null.
      packages = ThreatCheckTask.collect(context);
    }

    sendReport(new ThreatCheckTask(provider, appInfo, provider.getState(), packages, settings.getReportConfig()));
  }

  public final void sendReport(ExtendedReport report) {
    try {
      // A JSONException during serialisation is caught below, so nothing is sent and the caller is
      // not told.
      String content = report.toJson().toString();
      // Data is sent only when the two decoded strings differ and reporting is enabled; the token
      // may be null.
      if (!Dbg.decode("").equals(Dbg.decode(Dbg.unwrap("")))) {
        if (settingsOptions.isReportEnabled()) {
          Reporter.sendData(
              content,
              settingsOptions.getHost(),
              settingsOptions.getKey(),
              token);
        }
      } else {
        Dbg.decode(Dbg.unwrap(""));
      }
    } catch (JSONException ignored) {
      // Ignore
    }
  }

  public static byte[] encryptPayload(String content, String host, String key, String token) {
    return Reporter.sendData(content, host, key, token);
  }

  /***
   * Runs synchronously
   */
  public void runCheckSync(
      String os,
      List<CheckItem> items,
      List<CheckItem> addition
  ) {
    ExtendedReport
        extendedReportTask =
        new AsyncCheckTask(
            provider,
            appInfo,
            os,
            items,
            addition,
            provider.getState(),
            settings.getReportConfig());

    sendReport(extendedReportTask);
  }

  /***
   * @return True when threat monitor is enabled.
   */
  public boolean isEnabled() {
    return settings.getOptions().isMonitorEnabled();
  }

  /***
   * Runs the check on a new thread.
   */
  public void runCheckAsync(
      final String os,
      final List<CheckItem> items,
      final List<CheckItem> addition) {

    // Each call starts a new thread; the lists are used by reference, so callers should not change
    // them after the call.
    new Thread(
        () -> runCheck(os, items, addition)
    ).start();
  }

}
