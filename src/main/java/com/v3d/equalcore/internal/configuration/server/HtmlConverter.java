package com.v3d.equalcore.internal.configuration.server;

import android.os.Build;
import android.text.Html;

import androidx.annotation.NonNull;

/**
 * This is a component designed to clean the HTML strings and do return JSON strings.
 */
public class HtmlConverter {
  @NonNull
  public String stripHtml(@NonNull String pInput) {
    // FROM_HTML_MODE_LEGACY requires API 24. Older versions use the single-argument form instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return Html.fromHtml(pInput, Html.FROM_HTML_MODE_LEGACY).toString();
    } else {
      return Html.fromHtml(pInput).toString();
    }
  }
}
