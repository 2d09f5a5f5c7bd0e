/* Stand-in for the Tapjoy ad network SDK (an ad service, not served here): only the members the offer handlers call. */
package com.tapjoy;

/**
 * A placement whose content is there once requested on a connected SDK; showing it plays it to its
 * end (a video placement's video too) and uses it up.
 */
public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private boolean contentAvailable;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void requestContent() {
        // No ad is fetched: on a connected SDK the request succeeds and the content is ready at
        // once, on a later turn of the main loop, and otherwise it fails with code -1.
        Tapjoy.MAIN.post(() -> {
            if (!Tapjoy.isConnected()) {
                listener.onRequestFailure(this, new TJError(-1, "SDK not connected"));
                return;
            }
            contentAvailable = true;
            listener.onRequestSuccess(this);
            contentReady = true;
            listener.onContentReady(this);
        });
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void showContent() {
        if (!contentReady) return;
        contentAvailable = false;
        contentReady = false;
        // Nothing is displayed: show, video start and complete, and dismiss fire together.
        Tapjoy.MAIN.post(() -> {
            listener.onContentShow(this);
            if (videoListener != null) {
                videoListener.onVideoStart(this);
                videoListener.onVideoComplete(this);
            }
            listener.onContentDismiss(this);
        });
    }
}
