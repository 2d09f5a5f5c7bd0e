/*
 * Callback with one method taking a shooter socket summary and one signalling finish.
 */
package com.v3d.equalcore.internal.scenario.shooter;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.step.shooter.socket.ShooterSocketSummary;

interface ShooterSocketListener
{

    void onSocket(@NonNull ShooterSocketSummary socket);

    void onFinish();

}
