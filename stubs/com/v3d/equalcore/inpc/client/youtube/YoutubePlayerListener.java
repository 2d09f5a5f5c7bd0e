// Stand-in for the YouTube player view's listener (video service): the events the SDK's video test handles, each a no-op until overridden.
package com.v3d.equalcore.inpc.client.youtube;

public abstract class YoutubePlayerListener {

    public void onPlayerReady(YoutubePlayerView view, double seconds) {
    }

    public void onPlayerStateChanged(YoutubePlayerView view, PlayerState state) {
    }

    public void onPlayerChangedToQuality(YoutubePlayerView view, PlaybackQuality quality) {
    }

    public void onPlayerPlayedTime(YoutubePlayerView view, float second) {
    }
}
