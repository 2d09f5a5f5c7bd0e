/*
 * Reports an action's end through either onCompleted or onFailed, with no payload.
 */
package com.v3d.equalcore.internal.services.application.statistics;

/**
 * Told how an action of the {@link ApplicationStatisticsActionExecutor} ended.
 */
public interface ActionCallback {

    void onCompleted();

    void onFailed();
}
