/*
 * Gives each manager a one-shot lifecycle around its configuration. startManager and stopManager
 * time their work through EQLog.benchmark and hand off to the subclass start and stop. The status
 * field gates these calls: start runs only from the created state and only when the configuration
 * is active, and otherwise the manager is marked ignored.
 */
package com.v3d.equalcore.internal.manager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.scenario.criteria.Criteria2;

import java.util.Collection;

public abstract class BaseManager<C extends Criteria2> implements Named {

    private static final String TAG = "V3D-EQ-MANAGER";
    /**
     * The status codes are ordered, because the start and stop guards compare them with <= rather
     * than testing for equality.
     */
    private static final int STATUS_CREATED = 1;
    private static final int STATUS_STARTING = 3;
    private static final int STATUS_STOPPING = 5;
    private static final int STATUS_IGNORED = 6;

    private int mStatus;
    @NonNull
    protected final Context mContext;
    @NonNull
    private final C mConfig;

    public BaseManager(@NonNull Context context, @NonNull C config) {
        mConfig = config;
        mStatus = STATUS_CREATED;
        // Stores the application context, which lives as long as the process, rather than the
        // context passed in.
        mContext = context.getApplicationContext();
    }

    private Object startInternal() {
        // Only the created status passes this check. Once a manager has started or stopped, later
        // calls here only log and do not start it again.
        if (mStatus <= STATUS_CREATED) {
            mStatus = STATUS_STARTING;

            // Only start when the configuration is active
            if (getConfig().isActive()) {
                start();
            } else {
                mStatus = STATUS_IGNORED;
            }

        } else {
            EQLog.i(TAG, "Try to start " + getName() + " manager, already started");
        }
        return null;
    }

    private Object stopWithEvents(EQKpiEvents events) {
        // The created, starting and stopping states all pass this check. Only an ignored manager
        // (status 6) skips stop and logs instead.
        if (mStatus <= STATUS_STOPPING) {
            mStatus = STATUS_STOPPING;
            stop(events);
        } else {
            EQLog.i(TAG, "Try to stop " + getName() + " manager, already stopped");
        }
        return null;
    }

    protected void alertPermissionsChange() {
    }

    public void alertPermissionsChanged() {
        alertPermissionsChange();
    }

    @Nullable
    public Collection<String> getRequiredPermissions() {
        return null;
    }

    public void startManager() {
        BaseManager manager = this;
        EQLog.benchmark(getName() + "::startManager", () -> manager.startInternal());
    }

    public void stopManager(EQKpiEvents events) {
        BaseManager manager = this;
        EQLog.benchmark(getName() + "::stopManager", () -> manager.stopWithEvents(events));
    }


    public boolean isSameConfig(Criteria2 criteria) {
        return mConfig.matches(criteria);
    }

    @NonNull
    protected C getConfig() {
        return mConfig;
    }

    @NonNull
    public Context getContext() {
        return mContext;
    }

    protected abstract void start();

    protected abstract void stop(EQKpiEvents events);
}
