/*
 * Base for mappers that copy shooter test results into a KPI part, with shared helpers that
 * subclasses call from mapResult. Scores are rescaled from a 1–4.4 range to 1–5, numbers are
 * rounded by formatting them to text and parsing back, and custom text fields are looked up first
 * in the result values, then in the scenario config. It also builds a chart link from the
 * scenario's single URL and server address. The only shared state is the static custom-field name
 * table.
 */
package com.v3d.equalcore.internal.scenario.step.shooter.results.parser.abstracts;

import android.net.Uri;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.equalcore.internal.kpi.part.ShooterKpiPart;
import com.v3d.equalcore.internal.scenario.shooter.ShooterScenarioConfig;
import com.v3d.equalcore.internal.scenario.step.shooter.results.ShooterResultValues;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class ShooterResultMapper {

    /**
     * Links each DA_CUSTOM_FIELD_n result key to the config parameter mscore_custom_string_n, for
     * n from 1 to 15. Keys outside this table have no config fallback.
     */
    private static final Map<String, String> customFieldMap = new HashMap<String, String>() {{
        put("DA_CUSTOM_FIELD_1", "mscore_custom_string_1");
        put("DA_CUSTOM_FIELD_2", "mscore_custom_string_2");
        put("DA_CUSTOM_FIELD_3", "mscore_custom_string_3");
        put("DA_CUSTOM_FIELD_4", "mscore_custom_string_4");
        put("DA_CUSTOM_FIELD_5", "mscore_custom_string_5");
        put("DA_CUSTOM_FIELD_6", "mscore_custom_string_6");
        put("DA_CUSTOM_FIELD_7", "mscore_custom_string_7");
        put("DA_CUSTOM_FIELD_8", "mscore_custom_string_8");
        put("DA_CUSTOM_FIELD_9", "mscore_custom_string_9");
        put("DA_CUSTOM_FIELD_10", "mscore_custom_string_10");
        put("DA_CUSTOM_FIELD_11", "mscore_custom_string_11");
        put("DA_CUSTOM_FIELD_12", "mscore_custom_string_12");
        put("DA_CUSTOM_FIELD_13", "mscore_custom_string_13");
        put("DA_CUSTOM_FIELD_14", "mscore_custom_string_14");
        put("DA_CUSTOM_FIELD_15", "mscore_custom_string_15");
    }};

    /**
     * Hook each subclass implements to fill result from extendedData, config and anonymousFilter,
     * with animationScenario telling whether the scenario is an animation one.
     */
    public abstract void mapResult(@NonNull ShooterKpiPart result, @NonNull ShooterResultValues extendedData,
                          @NonNull ShooterScenarioConfig config, @NonNull KpiAnonymousFilter anonymousFilter, boolean animationScenario);

    @FloatRange(from = 1, to = 5)
    @Nullable
    protected Float normalizeScore(float score) {
        // Linear map of [1, 4.4] onto [1, 5]: 4.4 gives 3.4*4/3.4+1 = 5 and 2.7 gives 1.7*4/3.4+1
        // = 3. Scores outside the range give null.
        if (score >= 1f && score <= 4.4f) {
            return (score - 1f) * 4f / 3.4f + 1f;
        } else {
            return null;
        }
    }

    @Nullable
    protected Float roundFloat(@Nullable Float value, int decimalPlace) {
        Float result = null;
        // Returns null when value is null or decimalPlace is zero or negative. A decimalPlace of 2
        // builds the pattern "#.##", so 3.14159 formats to "3.14".
        if (value != null && decimalPlace > 0) {
            StringBuilder format = new StringBuilder("#.");
            for (int i = 0; i < decimalPlace; i++) {
                format.append("#");
            }

            DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
            // Forces '.' as the decimal separator so that Float.valueOf can parse the text in
            // every default locale, including ones that use a comma.
            decimalFormatSymbols.setDecimalSeparator('.');

            String valString = new DecimalFormat(format.toString(), decimalFormatSymbols).format(value);
            // Falls back to the unrounded value if the formatted string cannot be parsed
            result = value;
            try {
                result = Float.valueOf(valString);
            } catch (NumberFormatException ignored) {
            }
        }
        return result;
    }

    @Nullable
    protected Double roundDouble(@Nullable Double value, int decimalPlace) {
        Double result = null;
        // Same format-and-parse rounding as roundFloat, for Double. Null value or decimalPlace
        // below 1 gives null.
        if (value != null && decimalPlace > 0) {
            StringBuilder format = new StringBuilder("#.");
            for (int i = 0; i < decimalPlace; i++) {
                format.append("#");
            }

            DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
            decimalFormatSymbols.setDecimalSeparator('.');

            String valString = new DecimalFormat(format.toString(), decimalFormatSymbols).format(value);
            // Falls back to the unrounded value if the formatted string cannot be parsed
            result = value;
            try {
                result = Double.valueOf(valString);
            } catch (NumberFormatException ignored) {
            }
        }
        return result;
    }

    @Nullable
    protected String getCustomFieldValue(@NonNull String originalField, @NonNull ShooterResultValues extendedData, @NonNull ShooterScenarioConfig config) {
        String result = null;

        String valString = extendedData.getString(originalField);
        // A value in the result data wins over the config. The config is read only when the key is
        // absent.
        if (valString != null) {
            result = valString;
        } else {
            String mappedField = customFieldMap.get(originalField);
            if (mappedField != null) {
                String params = config.getParams().get(mappedField);
                if (params != null) {
                    try {
                        // Config values are stored URL-encoded. Decoding turns "%20" and "+" into
                        // spaces. If decoding throws, the result stays null.
                        result = URLDecoder.decode(params, "UTF-8");
                    } catch (UnsupportedEncodingException ignored) {
                    }
                }
            }
        }

        return result;
    }

    @Nullable
    protected String buildChartUrl(@NonNull String hash, @NonNull String host, @NonNull ShooterScenarioConfig config) {
        String chartUrl = null;
        try {
            // The server address is the config URL joined with ":" and the port. If it does not
            // form a valid URL, the catch below returns null.
            URL serverUrl = new URL(config.getUrl() + ":" + config.getPort());
            URL singleUrl = config.getSingleUrl();
            // Without a single URL no link is built, and the method returns null.
            if (singleUrl != null) {
                String[] splitPath = singleUrl.getPath().split("/", 0);

                // Generate final url with parameters
                Uri.Builder builder = new Uri.Builder();
                builder.scheme(singleUrl.getProtocol())
                    .encodedAuthority(singleUrl.getHost());

                if (singleUrl.getPath() != null && !singleUrl.getPath().isEmpty()) {
                    // The leading '/' is stripped because appendEncodedPath adds its own
                    // separator, which avoids a double slash.
                    builder.appendEncodedPath(singleUrl.getPath().substring(1));
                }

                // Gives <scheme>://<single host>/<single
                // path>/ws/6/mScoreChart/<host>/<hash>?server=<server URL>. The host and hash
                // segments and the query value are percent-encoded by Uri.Builder.
                builder.appendPath("ws")
                    .appendPath(String.valueOf(6))
                    .appendPath("mScoreChart")
                    .appendPath(host)
                    .appendPath(hash);

                builder.appendQueryParameter("server", serverUrl.toString());

                chartUrl = builder.toString();
            }
        } catch (MalformedURLException e1) {
        }

        return chartUrl;
    }
}
