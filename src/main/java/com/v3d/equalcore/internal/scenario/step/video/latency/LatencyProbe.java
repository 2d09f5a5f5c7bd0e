/*
 * A single call returns one latency value, or throws IOException.
 */
package com.v3d.equalcore.internal.scenario.step.video.latency;

import java.io.IOException;

/**
 * Measures the latency (ms) to the video server during a video test.
 */
public interface LatencyProbe {

    long measureLatency() throws IOException;
}
