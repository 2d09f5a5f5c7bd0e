/*
 * Binds an Android BroadcastReceiver to the lifetime of a scope object. The constructor registers
 * an internal receiver on the host and adds a callback to the destroyed event that unregisters it,
 * so delivery stops when the object is destroyed. Each received broadcast is forwarded to the
 * abstract onReceive. A staged builder, obtained from constructNew, lets callers optionally set a
 * scope or an associated class and a display name, then requires a context wrapper, an intent
 * filter and a callback before instantiate is reachable. instantiate then builds an anonymous
 * subclass that routes onReceive to that callback.
 */
package com.misarel.mx.android.environmentUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.Nullable;

import com.misarel.mx.android.IntentFilterOps;
import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Action2;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.refManagement.OwnableScopeObject;

public abstract class ScopeParentableBroadcastReceiver extends OwnableScopeObject
{
    /**
     * Registration is the last step, after the unregistering callback is attached, so the receiver
     * is never registered without cleanup in place.
     */
    public ScopeParentableBroadcastReceiver(final ContextWrapper host,
                                            final IntentFilter intentFilter)
    {
        final ScopeParentableBroadcastReceiver self = this;
        final BroadcastReceiver internalReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(final Context context,
                                  final Intent intent)
            {
                // Logs at debug level before dispatch, so every delivery is traced even if the
                // subclass handler throws.
                self._Log.d("(internalReceiver).onReceive(...)");

                self.onReceive(context, intent);
            }
        };

        // The callback captures the same host and internalReceiver used below, so
        // unregisterReceiver targets exactly the registered instance.
        getOnDestroyedEvent().addCallback(new Action()
        {
            @Override
            public void invoke()
            {
                self._Log.v("Unregistered.");

                //noinspection ConstantConditions
                host.unregisterReceiver(internalReceiver);
            }
        });

        _Log.v("Registered.");
        host.registerReceiver(internalReceiver, intentFilter);
    }

    /**
     * Entry point of the staged builder. The IDefScope return type lets the first call set a
     * scope, an associated class, a display name or the context wrapper.
     */
    public static IDefScope constructNew()
    {
        return new Builder();
    }

    protected abstract void onReceive(final Context context, final Intent intent);

    /**
     * One Builder object implements every stage, and each setter returns this instance typed as
     * the next stage. The chain therefore mutates a single object, and the interface types decide
     * which calls come next.
     */
    private static final class Builder implements IDefScope,
                                                  IDefDisplayName,
                                                  IDefContextWrapper,
                                                  IDefIntentFilter,
                                                  IDefCallback,
                                                  IInstantiateable
    {
        /**
         * The first three fields are nullable because their stages can be skipped. The context
         * wrapper, filter and callback are always set before instantiate can be reached through
         * the stage interfaces.
         */
        @Nullable
        private IScopeHolder scope;
        @Nullable
        private Class associatedClass;
        @Nullable
        private String displayName;
        private ContextWrapper contextWrapper;
        private IntentFilter intentFilter;
        private Action2<Context, Intent> callback;

        /**
         * Returns IDefDisplayName, which has no setAssociatedClass. Through the interfaces, scope
         * and associated class are therefore mutually exclusive; setAssociatedClass likewise
         * returns IDefDisplayName. Each setter here rejects null with NullArgumentException.
         */
        @Override
        public IDefDisplayName setScope(final IScopeHolder scope)
        {
            if (scope == null)
                throw new NullArgumentException();

            this.scope = scope;

            return this;
        }

        @Override
        public IDefDisplayName setAssociatedClass(final Class associatedClass)
        {
            if (associatedClass == null)
                throw new NullArgumentException();

            this.associatedClass = associatedClass;

            return this;
        }

        @Override
        public IDefContextWrapper setDisplayName(final String displayName)
        {
            if (displayName == null)
                throw new NullArgumentException();

            this.displayName = displayName;

            return this;
        }

        @Override
        public IDefIntentFilter setContextWrapper(final ContextWrapper contextWrapper)
        {
            if (contextWrapper == null)
                throw new NullArgumentException();

            this.contextWrapper = contextWrapper;

            return this;
        }

        @Override
        public IDefCallback setIntentFilter(final IntentFilter intentFilter)
        {
            if (intentFilter == null)
                throw new NullArgumentException();

            this.intentFilter = intentFilter;

            return this;
        }

        /**
         * Builds a filter for the single given action through IntentFilterOps and then applies the
         * same null check as setIntentFilter.
         */
        @Override
        public IDefCallback setIntentFilterAction(final String actionName)
        {
            return setIntentFilter(IntentFilterOps.newWithActions(actionName));
        }

        @Override
        public IInstantiateable setCallback(final Action2<Context, Intent> callback)
        {
            if (callback == null)
                throw new NullArgumentException();

            this.callback = callback;

            return this;
        }

        /**
         * Adapts a no-argument action into the two-argument form, discarding the context and
         * intent of each broadcast.
         */
        @Override
        public IInstantiateable setCallback(final Action action)
        {
            return setCallback(new Action2<Context, Intent>()
            {
                @Override
                public void invoke(final Context context,
                                   final Intent intent)
                {
                    action.invoke();
                }
            });
        }

        @Override
        public ScopeParentableBroadcastReceiver instantiate()
        {
            // Constructing the subclass registers the receiver immediately, before the parent and
            // display name below are applied.
            final ScopeParentableBroadcastReceiver result = new ScopeParentableBroadcastReceiver(contextWrapper,
                                                                                                 intentFilter)
            {
                // Copied into the receiver at instantiation, so later changes to this builder do
                // not alter an existing receiver.
                final Action2<Context, Intent> callback = Builder.this.callback;

                @Override
                protected void onReceive(final Context context,
                                         final Intent intent)
                {
                    callback.invoke(context, intent);
                }
            };

            final IScopeHolder scope = this.scope;
            // Without a scope, no parent is set, and the receiver's lifetime rests with whoever
            // holds it.
            if (scope != null)
                result.setParent(scope);

            // With an associated class and the name "sms", the display name becomes the class's
            // composed name followed by " -> sms". With only a class, it becomes the class's name
            // plus " -> (unnamed " and this class's composed name and ")". With neither, the
            // display name is left untouched.
            if (displayName != null)
                //noinspection ConstantConditions
                result.DisplayName.setValue((associatedClass != null
                                                     ? ClassOps.composeDisplayNameFor(associatedClass) + " -> "
                                                     : "")
                                            + displayName);
            else if (associatedClass != null)
                result.DisplayName.setValue(ClassOps.composeDisplayNameFor(associatedClass)
                                            + " -> (unnamed "
                                            + ClassOps.composeDisplayNameFor(ScopeParentableBroadcastReceiver.class)
                                            + ")");

            return result;
        }
    }

    /**
     * First stage: set a scope, an associated class, a display name, or go straight to the context
     * wrapper.
     */
    public interface IDefScope
            extends IDefAssociatedClass,
                    IDefDisplayName,
                    IDefContextWrapper
    {
        IDefDisplayName setScope(final IScopeHolder scope);
    }

    public interface IDefAssociatedClass
            extends IDefDisplayName,
                    IDefContextWrapper
    {
        IDefDisplayName setAssociatedClass(final Class associatedClass);
    }

    public interface IDefDisplayName
            extends IDefContextWrapper
    {
        IDefContextWrapper setDisplayName(final String displayName);
    }

    public interface IDefContextWrapper
    {
        IDefIntentFilter setContextWrapper(final ContextWrapper contextWrapper);
    }

    /**
     * Either a ready filter or a single action name; both overloads lead to the callback stage.
     */
    public interface IDefIntentFilter
    {
        IDefCallback setIntentFilter(final IntentFilter intentFilter);

        IDefCallback setIntentFilterAction(final String actionName);
    }

    public interface IDefCallback
    {
        IInstantiateable setCallback(Action2<Context, Intent> callback);

        IInstantiateable setCallback(Action callback);
    }

    public interface IInstantiateable
    {
        ScopeParentableBroadcastReceiver instantiate();
    }
}
