package com.misarel.sdk.core.events;

/**
 * An event for the install attribution service.
 */
public class AppsFlyerEvent {
}
