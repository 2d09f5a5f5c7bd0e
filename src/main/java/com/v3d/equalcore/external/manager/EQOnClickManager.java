/*
 * Lists available scenarios and holds the WebView and YouTube player view they use. The three
 * release methods let the caller free web, video or all resources.
 */
package com.v3d.equalcore.external.manager;

import android.webkit.WebView;

import com.v3d.equalcore.external.manager.onclick.EQOnClickScenario;
import com.v3d.equalcore.inpc.client.youtube.YoutubePlayerView;

import java.util.List;

/**
 * The scenarios of tests that the user can start, and the views they run in.
 */
public interface EQOnClickManager extends EQManagerInterface {

    List<EQOnClickScenario> getScenariosAvailable();

    void setWebViewComponent(WebView webView);

    void setYouTubePlayerView(YoutubePlayerView playerView);

    void releaseResources();

    void releaseWebResources();

    void releaseVideoResources();
}
