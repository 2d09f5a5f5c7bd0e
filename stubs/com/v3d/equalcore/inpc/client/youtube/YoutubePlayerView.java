// Stand-in for the YouTube player view (video service, not reachable here): a WebView holder whose player loads, plays and stops with no stream.
package com.v3d.equalcore.inpc.client.youtube;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class YoutubePlayerView extends FrameLayout {

    public interface QualityLevelsCallback {
        void onQualityLevels(List<PlaybackQuality> qualities);
    }

    private static final PlaybackQuality QUALITY = PlaybackQuality.SMALL;

    private final WebView webView;
    private YoutubePlayerListener listener;
    private boolean muted;

    public YoutubePlayerView(Context context) {
        this(context, null);
    }

    public YoutubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView);
    }

    public WebView getWebView() {
        return webView;
    }

    public void setYoutubePlayerViewHandler(YoutubePlayerListener listener) {
        this.listener = listener;
    }

    public void loadVideo(String videoId) {
        loadVideo(videoId, new JSONObject());
    }

    /**
     * The player becomes ready at position 0; nothing is fetched.
     */
    public void loadVideo(String videoId, JSONObject options) {
        post(() -> {
            if (listener != null) listener.onPlayerReady(this, 0);
        });
    }

    /** Plays at the one quality it offers, which it tells as a player does. */
    public void playVideo() {
        post(() -> {
            if (listener != null) listener.onPlayerStateChanged(this, PlayerState.Playing);
            if (listener != null) listener.onPlayerChangedToQuality(this, QUALITY);
        });
    }

    public void stopVideo() {
        post(() -> {
            if (listener != null) listener.onPlayerStateChanged(this, PlayerState.Ended);
        });
    }

    public void mute() {
        muted = true;
    }

    /**
     * No stream is loaded: the player offers one quality.
     */
    public void getAvailableQualityLevels(QualityLevelsCallback callback) {
        callback.onQualityLevels(new ArrayList<>(List.of(QUALITY)));
    }
}
