// Stand-in for the YouTube player view's playback qualities (video service): the qualities the SDK reads.
package com.v3d.equalcore.inpc.client.youtube;

public enum PlaybackQuality {
    TINY, SMALL, MEDIUM, LARGE, HD720, HD1080, HD1440, HD2160, HighRes
}
