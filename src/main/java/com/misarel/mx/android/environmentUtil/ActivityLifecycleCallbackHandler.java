/*
 * Adapts Application.ActivityLifecycleCallbacks to optional per-stage delegates. Each delegate
 * fires only for activities that pass an optional class filter. A staged builder, exposed through
 * the nested IDef* interfaces, collects the filter, scope parent, naming, the Application and the
 * delegates. instantiate then creates the handler, copies the delegates into it, registers it with
 * the Application and ties unregistration to the handler's destroyed event. Every lifecycle
 * override checks disposal, then whether its delegate is set, then the filter, before casting the
 * activity to T and invoking the delegate.
 */
package com.misarel.mx.android.environmentUtil;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Action2;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.markerAnnotations.PendingTests;
import com.misarel.mx.java.refManagement.ScopeObject;

public final class ActivityLifecycleCallbackHandler<T extends Activity> extends ScopeObject implements Application.ActivityLifecycleCallbacks {

    /**
     * Null lets every activity through; otherwise it is called with the activity's runtime class,
     * and false suppresses the delegate.
     */
    @Nullable
    private final Func1<Class<? extends Activity>, Boolean> activityTypeFilter;
    /**
     * The handler's own delegate set, filled by instantiate through copyStateFrom so that later
     * builder calls don't reach it; onDestroyStarting sets it to null.
     */
    private DelegateRefSet<T> delegateRefSet;

    //<editor-fold desc="Init">
    private ActivityLifecycleCallbackHandler(@Nullable Func1<Class<? extends Activity>, Boolean> activityTypeFilter) {
        this.activityTypeFilter = activityTypeFilter;
        delegateRefSet = new DelegateRefSet<>();
    }
    //</editor-fold>

    //<editor-fold desc="Class API">
    public static IDefTypeFilter<Activity> constructNew() {
        // Starts at the type-filter step with T fixed to Activity, so the casts in the overrides
        // hold even when the filter step is skipped.
        return Builder.newInstance();
    }

    @PendingTests
    public static <T extends Activity> IDefParent<T> constructNewTypeFiltered(Class<T> reqType) {
        // Admits reqType and its subtypes only. For reqType A, a subclass B of A passes but an
        // unrelated Activity subclass does not, which keeps the unchecked (T) casts consistent
        // with the real runtime types.
        return Builder.<T>newInstance()
                .setTypeFilter(candidateType -> reqType.isAssignableFrom(candidateType));
    }
    //</editor-fold>

    //<editor-fold desc="Functionality">
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Disposal is checked before delegateRefSet is read, because onDestroyStarting sets that
        // field to null.
        if (hasDisposalStarted())
            return;

        // A missing delegate is skipped before filtering, so the filter function isn't called for
        // stages that nobody listens to.
        if (delegateRefSet.onActivityCreated == null)
            return;

        if (!conformsToTypeFilter(activity))
            return;

        // Unchecked cast: erasure means no check happens here, so correctness rests on the type
        // filter admitting only T instances.
        delegateRefSet.onActivityCreated.invoke((T) activity, savedInstanceState);
    }

    /**
     * Same guard order as onActivityCreated: disposal, delegate presence, then type filter.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        if (hasDisposalStarted())
            return;

        if (delegateRefSet.onActivityStarted == null)
            return;

        if (!conformsToTypeFilter(activity))
            return;

        delegateRefSet.onActivityStarted.invoke((T) activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (hasDisposalStarted())
            return;

        if (delegateRefSet.onActivityResumed == null)
            return;

        if (!conformsToTypeFilter(activity))
            return;

        delegateRefSet.onActivityResumed.invoke((T) activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (hasDisposalStarted())
            return;

        if (delegateRefSet.onActivityPaused == null)
            return;

        if (!conformsToTypeFilter(activity))
            return;

        delegateRefSet.onActivityPaused.invoke((T) activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (hasDisposalStarted())
            return;

        if (delegateRefSet.onActivityStopped == null)
            return;

        if (!conformsToTypeFilter(activity))
            return;

        delegateRefSet.onActivityStopped.invoke((T) activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (hasDisposalStarted())
            return;

        if (delegateRefSet.onActivitySaveInstanceState == null)
            return;

        if (!conformsToTypeFilter(activity))
            return;

        delegateRefSet.onActivitySaveInstanceState.invoke((T) activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (hasDisposalStarted())
            return;

        if(delegateRefSet.onActivityDestroyed == null)
            return;

        if(!conformsToTypeFilter(activity))
            return;

        delegateRefSet.onActivityDestroyed.invoke((T)activity);
    }
    //</editor-fold>

    @Override
    protected void onDestroyStarting() {
        // Drops the delegates and anything they capture; the overrides' disposal checks come
        // before any read of this field.
        delegateRefSet = null;
    }

    /**
     * Returns true when no filter was given.
     */
    private boolean conformsToTypeFilter(Activity subject){
        if(activityTypeFilter == null)
            return true;

        return activityTypeFilter.invoke(subject.getClass());
    }

    //<editor-fold desc="Nested Types">
    public static final class DelegateRefSet<T extends Activity> {
        /**
         * Any field may stay null, which turns the matching override into a no-op.
         */
        public Action2<T, Bundle> onActivityCreated;
        public Action1<T> onActivityStarted;
        public Action1<T> onActivityResumed;
        public Action1<T> onActivityPaused;
        public Action1<T> onActivityStopped;
        public Action2<T, Bundle> onActivitySaveInstanceState;
        public Action1<T> onActivityDestroyed;

        public DelegateRefSet() {
        }

        /**
         * Shallow copy of the seven delegate references; other must not be null. This keeps the
         * builder's set and the handler's set separate objects that share the same delegates.
         */
        public void copyStateFrom(DelegateRefSet<T> other) {
            onActivityCreated = other.onActivityCreated;
            onActivityStarted = other.onActivityStarted;
            onActivityResumed = other.onActivityResumed;
            onActivityPaused = other.onActivityPaused;
            onActivityStopped = other.onActivityStopped;
            onActivitySaveInstanceState = other.onActivitySaveInstanceState;
            onActivityDestroyed = other.onActivityDestroyed;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Builder">
    private final static class Builder<T extends Activity>
            implements IDefTypeFilter<T>, IDefParent<T>, IDefNamespace<T>, IDefDisplayName<T>, IDefApplication<T>, IDefCallbacks<T>, IInstantiateable<T> {

        /**
         * These fields stay null unless their setter ran. instantiate applies only the non-null
         * ones, except application, which it requires.
         */
        @Nullable
        private Func1<Class<? extends Activity>, Boolean> activityTypeFilter;
        @Nullable
        private IScopeHolder parent;
        @Nullable
        private String namespace;
        @Nullable
        private String displayName;
        private Application application;
        /**
         * Filled by the callback setters and copied into the handler by instantiate.
         */
        private final DelegateRefSet<T> delegateRefSet;

        //<editor-fold desc="Init">
        public static <T extends Activity> Builder<T> newInstance() {
            return new Builder<>();
        }

        private Builder() {
            delegateRefSet = new DelegateRefSet<>();
        }
        //</editor-fold>

        //<editor-fold desc="IDefTypeFilter">
        @Override
        public IDefParent<T> setTypeFilter(Func1<Class<? extends Activity>, Boolean> typeFilter) {
            // Every setter in the builder rejects null, so a null builder field always means the
            // step was not taken.
            if(typeFilter == null)
                throw new NullArgumentException();

            this.activityTypeFilter = typeFilter;
            return this;
        }
        //</editor-fold>

        //<editor-fold desc="IDefParent">
        @Override
        public Builder<T> setParent(IScopeHolder parent) {
            if(parent == null)
                throw new NullArgumentException();

            this.parent = parent;
            return this;
        }
        //</editor-fold>

        //<editor-fold desc="IDefNamespace">
        @Override
        public IDefDisplayName<T> setNamespace(String namespace) {
            if(namespace == null)
                throw new NullArgumentException();

            this.namespace = namespace;
            return this;
        }
        //</editor-fold>

        //<editor-fold desc="IDefDisplayName">
        @Override
        public Builder<T> setDisplayName(String displayName) {
            if(displayName == null)
                throw new NullArgumentException();

            this.displayName = displayName;
            return this;
        }
        //</editor-fold>

        //<editor-fold desc="IDefApplication">
        @Override
        public Builder<T> setApplication(Application application) {
            if (application == null)
                throw new NullArgumentException();

            this.application = application;
            return this;
        }
        //</editor-fold>

        //<editor-fold desc="IDefCallbacks">
        @Override
        public Builder<T> setOnActivityCreatedCallback(Action2<T, Bundle> callback) {
            // Calling a callback setter twice keeps only the last delegate.
            if(callback == null)
                throw new NullArgumentException();

            delegateRefSet.onActivityCreated = callback;
            return this;
        }

        @Override
        public Builder<T> setOnActivityStartedCallback(Action1<T> callback) {
            if(callback == null)
                throw new NullArgumentException();

            delegateRefSet.onActivityStarted = callback;
            return this;
        }

        @Override
        public Builder<T> setOnActivityResumedCallback(Action1<T> callback) {
            if(callback == null)
                throw new NullArgumentException();

            delegateRefSet.onActivityResumed = callback;
            return this;
        }

        @Override
        public Builder<T> setOnActivityPausedCallback(Action1<T> callback) {
            if (callback == null)
                throw new NullArgumentException();

            delegateRefSet.onActivityPaused = callback;
            return this;
        }

        @Override
        public Builder<T> setOnActivityStoppedCallback(Action1<T> callback) {
            if (callback == null)
                throw new NullArgumentException();

            delegateRefSet.onActivityStopped = callback;
            return this;
        }

        @Override
        public Builder<T> setOnActivitySaveInstanceStateCallback(Action2<T, Bundle> callback) {
            if(callback == null)
                throw new NullArgumentException();

            delegateRefSet.onActivitySaveInstanceState = callback;
            return this;
        }

        @Override
        public Builder<T> setOnActivityDestroyedCallback(Action1<T> callback) {
            if (callback == null)
                throw new NullArgumentException();

            delegateRefSet.onActivityDestroyed = callback;
            return this;
        }

        @Override
        public ActivityLifecycleCallbackHandler<T> useInitializer(Action1<DelegateRefSet<T>> initializer) {
            if(initializer == null)
                throw new NullArgumentException();

            // The initializer edits a copy seeded with the delegates already set. The copy is
            // written back only if the initializer returns normally, so an exception leaves the
            // builder's set unchanged.
            DelegateRefSet<T> tempDrs = new DelegateRefSet<>();
            tempDrs.copyStateFrom(delegateRefSet);

            initializer.invoke(tempDrs);
            delegateRefSet.copyStateFrom(tempDrs);

            // Unlike the other callback steps, this one builds and registers the handler
            // immediately.
            return instantiate();
        }

        @Override
        public ActivityLifecycleCallbackHandler<T> instantiate() {
            // Captured in a final local so the anonymous unregister action refers to this exact
            // Application even if setApplication is called on the builder later.
            final Application capturedRef_application = application;

            // The Application is the only required input, because the handler must be registered
            // with it.
            if(capturedRef_application == null)
                throw new InvalidOperationException("application == null");

            final ActivityLifecycleCallbackHandler<T> newInstance = new ActivityLifecycleCallbackHandler<>(activityTypeFilter);
            // Copies rather than shares the builder's set, so later builder calls don't alter this
            // handler.
            newInstance.delegateRefSet.copyStateFrom(delegateRefSet);

            if (parent != null)
                newInstance.setParent(parent);

            if (namespace != null)
                newInstance.DisplayName.setNamespace(namespace);

            if (displayName != null)
                newInstance.DisplayName.setValue(displayName);

            // Unregistration is bound to the handler's destroyed event, so destroying the handler
            // removes it from the Application.
            newInstance.getOnDestroyedEvent().addCallback(new Action() {
                @Override
                public void invoke() {
                    capturedRef_application.unregisterActivityLifecycleCallbacks(newInstance);
                }
            });

            // Registered last, once the parent, names and the unregister hook are in place.
            application.registerActivityLifecycleCallbacks(newInstance);

            return newInstance;
        }
        //</editor-fold>
    }
    //</editor-fold>

    //<editor-fold desc="Builder Contracts">
    @SuppressWarnings("JavaDoc")
    public interface IDefTypeFilter<T extends Activity> extends IDefParent<T> {
        /**
         * Chain order: filter, parent, namespace, display name, application, callbacks,
         * instantiate. Each IDef* interface extends the next optional step, so those steps can be
         * skipped. setApplication stays mandatory because IDefApplication extends nothing.
         */
        IDefParent<T> setTypeFilter(Func1<Class<? extends Activity>, Boolean> typeFilter);
    }

    @SuppressWarnings("JavaDoc")
    public interface IDefParent<T extends Activity> extends IDefDisplayName<T> {
        /**
         * Through these interfaces, setNamespace is reachable only right after setParent, since
         * nothing else returns IDefNamespace.
         */
        IDefNamespace<T> setParent(IScopeHolder parent);
    }

    @SuppressWarnings("JavaDoc")
    public interface IDefNamespace<T extends Activity> extends IDefDisplayName<T> {
        IDefDisplayName<T> setNamespace(String namespace);
    }

    @SuppressWarnings("JavaDoc")
    public interface IDefDisplayName<T extends Activity> extends IDefApplication<T> {
        IDefApplication<T> setDisplayName(String displayName);
    }

    @SuppressWarnings("JavaDoc")
    public interface IDefApplication<T extends Activity> {
        /**
         * The only way through the interfaces to the callback setters and instantiate.
         */
        IDefCallbacks<T> setApplication(Application application);
    }

    @SuppressWarnings("JavaDoc")
    public interface IDefCallbacks<T extends Activity> extends IInstantiateable<T> {
        IDefCallbacks<T> setOnActivityCreatedCallback(Action2<T, Bundle> callback);

        IDefCallbacks<T> setOnActivityStartedCallback(Action1<T> callback);

        IDefCallbacks<T> setOnActivityResumedCallback(Action1<T> callback);

        IDefCallbacks<T> setOnActivityPausedCallback(Action1<T> callback);

        IDefCallbacks<T> setOnActivityStoppedCallback(Action1<T> callback);

        IDefCallbacks<T> setOnActivitySaveInstanceStateCallback(Action2<T, Bundle> callback);

        IDefCallbacks<T> setOnActivityDestroyedCallback(Action1<T> callback);

        /**
         * Terminal step: lets the caller fill the delegate set directly, then instantiates.
         */
        ActivityLifecycleCallbackHandler<T> useInitializer(Action1<DelegateRefSet<T>> initializer);
    }

    @SuppressWarnings("JavaDoc")
    public interface IInstantiateable<T extends Activity> {
        ActivityLifecycleCallbackHandler<T> instantiate();
    }
    //</editor-fold>
}
