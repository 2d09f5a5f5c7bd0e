/*
 * A Robolectric WebView shadow whose loadUrl actually reads the page. The client hears successful
 * page-load callbacks only when the read succeeds, and the no-page callbacks when it fails.
 */
package com.alvelix.id.host;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The runner's system WebView: a page load fetches the page, and the page's client hears that it
 * started and finished only when it was fetched (Robolectric's WebView fetches nothing and tells its
 * client nothing).
 */
@Implements(WebView.class)
public class LoadingWebView extends ShadowWebView {
    @Implementation
    @Override
    protected void loadUrl(String url) {
        // about: URLs read an empty stream and always count as loaded. Any IOException while
        // opening or reading runs the no-page callbacks instead.
        try (InputStream page = url.startsWith("about:") ? InputStream.nullInputStream() : new URL(url).openStream()) {
            page.readAllBytes();
            performSuccessfulPageLoadClientCallbacks();
        } catch (IOException e) {
            performNoPageLoadClientCallbacks();
        }
        super.loadUrl(url);
    }
}
