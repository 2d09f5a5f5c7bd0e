package com.v3d.equalcore.internal.utils.safemode;

/**
 * Safe mode of the SDK, entered after repeated crashes.
 */
public interface SafeModeController {

    /**
     * Id of the SDK at the crash-reporting service, UTF-8 bytes. No id is set here.
     */
    byte[] encodedId = new byte[0];
}
