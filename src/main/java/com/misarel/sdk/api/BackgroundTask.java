package com.misarel.sdk.api;

/**
 * Work that the SDK runs once on its background worker.
 */
public interface BackgroundTask extends Runnable {
}
