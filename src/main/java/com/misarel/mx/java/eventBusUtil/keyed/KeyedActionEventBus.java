/*
 * Dispatches typed callbacks grouped by key, where each key lazily gets its own ActionEventBus
 * that holds that key's callbacks by argument type. Every registration, removal and invocation
 * first rejects null arguments and asks the key whether the argument type is allowed. Invocation
 * runs the optional before-invocation callback with the key, then forwards the argument to the
 * key's bus if one exists. Registration and invocation throw once disposal has started, while
 * removal returns quietly. Disposal clears the table, whose override disposes each per-key bus.
 */
package com.misarel.mx.java.eventBusUtil.keyed;

import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.LazyInitStrictHashtable;
import com.misarel.mx.java.ScopeParentableObject;
import com.misarel.mx.java.StringOps;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.eventBusUtil.ActionEventBus;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IEvent;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.markerAnnotations.NonNull;

public final class KeyedActionEventBus<TKey extends EventBusKey, TArgBase>
        extends ScopeParentableObject<KeyedActionEventBus<TKey, TArgBase>>
        implements IInvokableKeyedActionEventBus<TKey, TArgBase>
{
    private Action1<TKey> onBeforeInvocationCallback;

    @Override
    public <T extends TArgBase> void addCallback(TKey key, Class<T> argType, Action1<T> callback) {
        this._assertDisposalNotStarted();

        if(key == null)
            throw new NullArgumentException("key");

        if(argType == null)
            throw new NullArgumentException("argType");

            // Asking the key locks its restriction state, so a later restrictArgumentTypesTo on
            // this key throws; the check also runs before the callback null check.
            this.assertIsValidArgumentTypeForKey(key, argType);

        if(callback == null)
            throw new NullArgumentException("callback");


        // Reads the key's bus through get without a containsKey check; the table's
        // onInitializeFromKey override below builds a fresh bus for each key.
        keyedActionEventBusBindings.get(key).addCallback(argType, callback);
    }

    @Override
    public <T extends TArgBase> void addCallbackRemovedOn(IEvent<Action> removalEvent, TKey key, Class<T> argType, Action1<T> callback) {
        this._assertDisposalNotStarted();

        if(removalEvent == null)
            throw new NullArgumentException("removalEvent");

        if(key == null)
            throw new NullArgumentException("key");

        if(argType == null)
            throw new NullArgumentException("argType");

            this.assertIsValidArgumentTypeForKey(key, argType);

        if(callback == null)
            throw new NullArgumentException("callback");

        keyedActionEventBusBindings.get(key).addCallbackRemovedOn(removalEvent, argType, callback);
    }

    @Override
    public <T extends TArgBase> void addScopedCallback(IScopeHolder scope, TKey key, Class<T> argType, Action1<T> callback) {
        this._assertDisposalNotStarted();

        if (scope == null)
            throw new NullArgumentException("scope");

        if (key == null)
            throw new NullArgumentException("key");

        if (argType == null)
            throw new NullArgumentException("argType");

            this.assertIsValidArgumentTypeForKey(key, argType);

        if (callback == null)
            throw new NullArgumentException("callback");

        this.keyedActionEventBusBindings.get(key).addScopedCallback(scope, argType, callback);
    }

    @Override
    public <T extends TArgBase> void removeCallback(TKey key, Class<T> argType, Action1<T> callback) {
        if(key == null)
            throw new NullArgumentException("key");

        if(argType == null)
            throw new NullArgumentException("argType");

            this.assertIsValidArgumentTypeForKey(key, argType);

        if(callback == null)
            throw new NullArgumentException("callback");

        // Null and type checks run before this, so invalid arguments still throw after disposal,
        // while valid ones just return.
        if(this.hasDisposalStarted())
            return;

        // The containsKey guard keeps removal for a never-registered key from going through get.
        if(this.keyedActionEventBusBindings.containsKey(key)) {
            this.keyedActionEventBusBindings.get(key).removeCallback(argType, callback);
        }
    }

    @Override
    public void invokeExplicit(TKey key, Class<? extends TArgBase> argType, Object usedArg) {
        this._assertDisposalNotStarted();

        if(key == null)
            throw new NullArgumentException("key");

        if(argType == null)
            throw new NullArgumentException("argType");

            this.assertIsValidArgumentTypeForKey(key, argType);

        // Reading the field once means the null check and the call see the same callback.
        Action1<TKey> onBeforeInvocationCallback = this.onBeforeInvocationCallback;
        if(onBeforeInvocationCallback != null)
            onBeforeInvocationCallback.invoke(key);

        if(this.keyedActionEventBusBindings.containsKey(key)) {
            // usedArg is passed on as Object; nothing here checks it against argType.
            this.keyedActionEventBusBindings.get(key).invoke(argType, usedArg);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <TArg extends TArgBase> void invokeImplicit(TKey key, @NonNull TArg usedArg) {
        this._assertDisposalNotStarted();

        if(key == null)
            throw new NullArgumentException("key");

        if(usedArg == null)
            throw new NullArgumentException("Implicit invocation with 'null' as argument is not allowed.");

        // Dispatch uses the exact runtime class: an Integer passed where TArg is Number is
        // dispatched under Integer.class, not Number.class.
        invokeExplicit(key, (Class<TArg>)usedArg.getClass(), usedArg);
    }


    /**
     * @implNote If 'null' is handed-over, then actions registered via {@link #setOnBeforeInvocationCallback(Action1)} are removed.<br>
     *
     * @return instance for "call-chaining" of method-call
     */
    public KeyedActionEventBus<TKey, TArgBase> setOnBeforeInvocationCallback(Action1<TKey> arg) {
        if(arg != null){
            _assertDisposalNotStarted();
        } else {
            // clearing is allowed until disposal has ended, but is skipped once disposal has started
            _assertDisposalNotEnded();

            if(this.hasDisposalStarted())
                return this;
        }

        this.onBeforeInvocationCallback = arg;

        return this;
    }


    @Override
    protected void onDisposed() {
        // The table's onValueCleared override below disposes each per-key bus it is handed.
        this.keyedActionEventBusBindings.clearAll();
    }

    private void assertIsValidArgumentTypeForKey(TKey key, Class<? extends TArgBase> argType)
    {
        // Allowed types match by class identity only: if the key allows Number, an argType of
        // Integer is rejected.
        if(!key.isArgumentTypeAllowed(argType)) {
            throw new IllegalArgumentException(StringOps.formatCSharpStyle(
                    "Argument-type '{0}' is not allowed for event-key \"{1}\" of type '{2}'.",

                    ClassOps.composeDisplayNameFor(argType),
                    key.DisplayName,
                    ClassOps.composeDisplayNameFor(key.getClass())
            ));
        }
    }

    /**
     * Table from key to that key's ActionEventBus, filled on demand by the overrides below.
     */
    private final LazyInitStrictHashtable<TKey, ActionEventBus<TArgBase>> keyedActionEventBusBindings = new LazyInitStrictHashtable<TKey, ActionEventBus<TArgBase>>()
    {
        @Override protected ActionEventBus<TArgBase> onInitializeFromKey(TKey key) {
            ActionEventBus<TArgBase> t = new ActionEventBus<>();
            // Every per-key bus shares this keyed bus's displayName as its namespace.
            t.setNamespace(KeyedActionEventBus.this.displayName);

            return t;
        }

        @Override
        protected void onValueCleared(ActionEventBus<TArgBase> e)
        {
            e.dispose();
        }

        @Override
        protected boolean canInitializeFromKey(TKey key) { return key != null; }
    };
}
