// Stand-in for the YouTube player view's player states (video service): the states the SDK reads.
package com.v3d.equalcore.inpc.client.youtube;

public enum PlayerState {
    Unknown, Unstarted, Ended, Playing, Buffering
}
