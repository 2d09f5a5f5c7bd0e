/*
 * Tracks the app's activities by registering an ActivityLifecycleCallbackHandler, scoped under
 * this tracker, that forwards six lifecycle stages to onActivityLifecycleCallback.
 * Save-instance-state callbacks are not forwarded. That method keeps three views in step: the
 * alive set (first callback until DESTROYED), the active set (RESUMED until PAUSED) and the last
 * stage per activity. It then raises two events carrying the same data in different argument
 * orders. Actions queued through invokeOnAnyInstanceAlive are run and cleared when the alive set
 * becomes non-empty.
 */
package com.misarel.mx.android.environmentUtil;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.Nullable;

import com.misarel.mx.android.AndroidThreadOps;
import com.misarel.mx.java.ActionOps;
import com.misarel.mx.java.ArrayOps;
import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.StrictHashtable;
import com.misarel.mx.java.StringOps;
import com.misarel.mx.java.changeNotifying.ChangeNotifyingHashSet;
import com.misarel.mx.java.changeNotifying.IChangeNotifyingReadableHashSet;
import com.misarel.mx.java.changeNotifying.IChangeNotifyingReadableProperty;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.eventUtil.ActionEvent2;
import com.misarel.mx.java.eventUtil.keyed.IKeyedActionEvent1;
import com.misarel.mx.java.eventUtil.keyed.KeyedActionEvent1;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IActionEvent2;
import com.misarel.mx.java.interfaces.IReadableTable;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.miscUtil.OccurrenceCounter;
import com.misarel.mx.java.refManagement.ScopeObject;

import java.util.ArrayList;

public final class AppActivityTracker extends ScopeObject {

    //<editor-fold desc="Fields/Properties">
    private final ChangeNotifyingHashSet<Activity> aliveInstances = new ChangeNotifyingHashSet<>();
    /**
     * IsAnyInstanceAlive follows this set's ContainsElements property.
     */
    public final IChangeNotifyingReadableHashSet<Activity> AliveInstances = aliveInstances.setStaticNamespace(AppActivityTracker.class).setDisplayName("aliveInstances");
    public final IChangeNotifyingReadableProperty<Boolean> IsAnyInstanceAlive = aliveInstances.ContainsElements;

    private final ChangeNotifyingHashSet<Activity> activeInstances = new ChangeNotifyingHashSet<>();
    /**
     * Changed only through the synchronized add and remove methods, so code that iterates it must
     * hold SyncLock.
     */
    public final IChangeNotifyingReadableHashSet<Activity> ActiveInstances = activeInstances.setStaticNamespace(AppActivityTracker.class).setDisplayName("activeInstances");
    public final IChangeNotifyingReadableProperty<Boolean> IsAnyInstanceInForeground = activeInstances.ContainsElements;

    private final KeyedActionEvent1<ActivityLifecycleStage, Activity> lifecycleEvent = new KeyedActionEvent1<>();
    public final IKeyedActionEvent1<ActivityLifecycleStage, Activity> LifecycleEvent = lifecycleEvent.setStaticNamespace(AppActivityTracker.class).setDisplayName("LifecycleEvent").disableLogger();

    private final ActionEvent2<Activity, ActivityLifecycleStage> lifecycleStateChanged = new ActionEvent2<>();
    public final IActionEvent2<Activity, ActivityLifecycleStage> LifecycleStateChanged = lifecycleStateChanged.setStaticNamespace(AppActivityTracker.class).setDisplayName("LifecycleStateChanged").disableLogger();

    /**
     * Holds an entry from an activity's first tracked callback until its DESTROYED events have
     * been raised.
     */
    private final StrictHashtable<Activity, ActivityLifecycleStage> cachedLifecycleStates = new StrictHashtable<>();
    public final IReadableTable<Activity, ActivityLifecycleStage> CachedLifecycleStates = cachedLifecycleStates;

    //<editor-fold desc="Debug Util">
    private final StrictHashtable<Activity, Long> debugUtil_activityVsIdBindings = new StrictHashtable<>();
    /**
     * Per-class counter that gives each instance a short number in verbose logs.
     */
    private final OccurrenceCounter<Class<? extends Activity>> debugUtil_activityTypeInstanceCounter = new OccurrenceCounter<>();
    //</editor-fold>

    //</editor-fold>

    //<editor-fold desc="Fields">
    private final ArrayList<Action> pendingOnAnyInstanceAliveActions = new ArrayList<>();
    //</editor-fold>

    public AppActivityTracker(IScopeHolder parent, Application application, @Nullable final Class<? extends Activity> startupActivityClass) {
        // Registered before the handler exists, so no change to alive can be missed; each queued
        // action runs once, then the list is cleared.
        IsAnyInstanceAlive.addOnChangedEventCallback((value) -> {
            if (value)
                ActionOps.invokeAllThenClear(pendingOnAnyInstanceAliveActions);
        });

        if (parent == null)
            throw new NullArgumentException("parent");

        if (application == null)
            throw new NullArgumentException("application");

        setParent(parent);

        // With a null startupActivityClass every activity passes. Otherwise, classes that
        // ClassOps.isAssignableAs matches against it are dropped and never reach the tracker.
        ActivityLifecycleCallbackHandler.constructNew()
                .setTypeFilter(candidateType -> startupActivityClass == null || !ClassOps.isAssignableAs(startupActivityClass, candidateType))
                .setParent(this)
                .setDisplayName("AppActivityTracker's ActivityLifecycleCallbackHandler")
                .setApplication(application)
                .setOnActivityCreatedCallback((activity, bundle) -> onActivityLifecycleCallback(activity, ActivityLifecycleStage.CREATED))
                .setOnActivityStartedCallback((activity) -> onActivityLifecycleCallback(activity, ActivityLifecycleStage.STARTED))
                .setOnActivityResumedCallback((activity) -> onActivityLifecycleCallback(activity, ActivityLifecycleStage.RESUMED))
                .setOnActivityPausedCallback((activity) -> onActivityLifecycleCallback(activity, ActivityLifecycleStage.PAUSED))
                .setOnActivityStoppedCallback((activity) -> onActivityLifecycleCallback(activity, ActivityLifecycleStage.STOPPED))
                .setOnActivityDestroyedCallback((activity) -> onActivityLifecycleCallback(activity, ActivityLifecycleStage.DESTROYED))
                .instantiate();
    }

    //<editor-fold desc="Functionality">
    public boolean isInstanceInForeground(Activity subject) {
        if (subject == null)
            throw new NullArgumentException("subject");

        // True between RESUMED and PAUSED.
        return activeInstances.contains(subject);
    }

    @SafeVarargs
    public final boolean isAnyInstanceInForegroundExcluding(Class<? extends Activity>... excludedActivityTypes) {
        // Iterates under the set's lock because lifecycle callbacks change it through the
        // synchronized methods.
        synchronized (activeInstances.SyncLock) {
            for (Activity activeInstance : activeInstances) {
                // Returns on the first resumed instance whose runtime class is not in the excluded
                // array.
                if (excludedActivityTypes != null
                        && !ArrayOps.contains(activeInstance.getClass(), excludedActivityTypes))
                {
                    return true;
                }
            }
            return false;
        }
    }

    public void invokeOnAnyInstanceAlive(Action delegate) {
        // Must run on the main thread, because the pending list is a plain ArrayList with no lock.
        AndroidThreadOps._assertIsOnMain();

        if (IsAnyInstanceAlive.valueEquals(true))
            delegate.invoke();
        else
            pendingOnAnyInstanceAliveActions.add(delegate);
    }

    private void onActivityLifecycleCallback(Activity activity, ActivityLifecycleStage lifecycleStage) {
        debugUtil_logCallbackOccurrence(activity, lifecycleStage);

        // Stored before the events fire, so listeners can read the new stage from
        // CachedLifecycleStates.
        cachedLifecycleStates.put(activity, lifecycleStage);

        // add returns true only for an activity not seen before. Seeing one first at a later stage
        // means it was created before this tracker registered.
        if (aliveInstances.add(activity)
                && lifecycleStage != ActivityLifecycleStage.CREATED)
            _Log.w(StringOps.formatCSharpStyle("'{0}'-instance had to be registered outside of its 'onCreate(...)' lifecycle stage."));

        switch (lifecycleStage) {
            case RESUMED:
                activeInstances.addSynchronized(activity);
                break;
            case PAUSED:
                activeInstances.removeSynchronized(activity);
                break;
            case DESTROYED: {
                // Beyond the add above, other stages change neither set.
                aliveInstances.remove(activity);
                break;
            }
        }

        lifecycleStateChanged.invoke(activity, lifecycleStage);
        lifecycleEvent.invoke(lifecycleStage, activity);

        // Removed only after the events, so DESTROYED listeners can still read the entry.
        if(lifecycleStage == ActivityLifecycleStage.DESTROYED)
            cachedLifecycleStates.remove(activity);
    }
    //</editor-fold>

    //<editor-fold desc="Debug Util">
    private void debugUtil_logCallbackOccurrence(Activity subject, ActivityLifecycleStage callback) {
        if (!debugUtil_activityVsIdBindings.containsKey(subject)) {
            // The first sighting of an instance takes its class's next number. The binding is
            // dropped on DESTROYED, so a later instance gets a fresh number.
            long instanceId = debugUtil_activityTypeInstanceCounter.preIncrementCount(subject.getClass());
            debugUtil_activityVsIdBindings.add(subject, instanceId);
        }

        _Log.v(subject.getClass().getSimpleName() + " #" + debugUtil_activityVsIdBindings.get(subject) + " --> " + callback.name());

        if (callback == ActivityLifecycleStage.DESTROYED)
            debugUtil_activityVsIdBindings.remove(subject);
    }
    //</editor-fold>
}
