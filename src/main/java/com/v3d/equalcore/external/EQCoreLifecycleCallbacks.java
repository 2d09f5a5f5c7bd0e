/*
 * Callbacks for core init, release, start (normal or safe mode), and stop with an int error code.
 */
package com.v3d.equalcore.external;

/**
 * Told of the SDK core's lifecycle.
 */
public interface EQCoreLifecycleCallbacks {

    void onInitialized();

    void onReleased();

    void onStarted();

    void onStartedSafeMode();

    void onStopped(int error);
}
