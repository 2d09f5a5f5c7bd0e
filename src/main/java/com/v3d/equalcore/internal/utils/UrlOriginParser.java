/*
 * Splits a URL into a protocol-and-host origin plus its explicit port, returning null when the URL
 * cannot be parsed.
 */
package com.v3d.equalcore.internal.utils;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A utility class to parse the url into origin and port.
 *
 */
public class UrlOriginParser {

	@Nullable
	public static Pair<String,Integer> parseOriginAndPort(@NonNull String url) {
		URL parsedUrl;
		try {
			parsedUrl = new URL(url);
			int port = parsedUrl.getPort();
			// getPort returns -1 when no port is written, which maps to a null second value.
			return new Pair<>(
					parsedUrl.getProtocol() + "://" + parsedUrl.getHost(),
					port != - 1 ? port : null
			);
		} catch (MalformedURLException e) {
			return null;
		}
	}

}
