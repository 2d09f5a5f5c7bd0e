/*
 * Turns the query part of a URL-like string into a map of decoded keys to decoded values for
 * subclasses.
 */
package com.v3d.equalcore.internal.scenario.step.shooter.results.parser.abstracts;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public abstract class UrlQueryParser {

    @NonNull
    protected Map<String, String> parseQueryParams(String data) {
        Map<String, String> query_pairs = new HashMap<>();

        // Only the text between the first and second '?' is read. Input without '?' gives an empty
        // map.
        String[] parts = data.split("\\?");
        if (parts.length > 1) {
            String params = parts[1];
            for (String param : params.split("&")) {
                try {
                    String[] pair = param.split("=");
                    // Only the text before the first '=' is the key, and only the text between the
                    // first and second '=' is the value. A bare key maps to "". A repeated key
                    // keeps its last value. For example, "x?a=1&b" gives {a=1, b=}.
                    String key = URLDecoder.decode(pair[0], "UTF-8");

                    String value = "";
                    if (pair.length > 1) {
                        value = URLDecoder.decode(pair[1], "UTF-8");
                    }

                    query_pairs.put(key, value);
                } catch (UnsupportedEncodingException ignored) {
                }
            }
        }

        return query_pairs;
    }
}
