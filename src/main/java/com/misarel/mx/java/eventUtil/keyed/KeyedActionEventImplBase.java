/*
 * Keeps one inner event per key and forwards each keyed add or remove call to that key's event. An
 * event is created the first time a key is looked up with get, through
 * instantiateNewEventInstance; it then takes this object's display name as its namespace and the
 * current log policy. Disabling the logger pushes DISALLOW_ALL to every existing inner event.
 * Disposal clears the table, and its onValueCleared hook disposes each inner event. The add
 * methods throw once disposal has started, while removeCallback then returns silently.
 */
package com.misarel.mx.java.eventUtil.keyed;

import com.misarel.mx.java.LazyInitStrictHashtable;
import com.misarel.mx.java.LogPolicy;
import com.misarel.mx.java.ScopeParentableObject;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IEvent;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.interfaces.IScopeableEvent;

public abstract class KeyedActionEventImplBase
    <TKey, TCallback, TEvent extends ScopeParentableObject & IScopeableEvent<TCallback>, TSelf extends KeyedActionEventImplBase>
    extends ScopeParentableObject<TSelf>
    implements IKeyedEvent<TKey, TCallback> {

    /**
     * The overrides below create and set up an inner event for a key that has no entry yet, refuse
     * null keys, and dispose each event the table clears.
     */
    private final LazyInitStrictHashtable<TKey, TEvent> keyedEventBindings =
        new LazyInitStrictHashtable<TKey, TEvent>() {
            @Override
            protected TEvent onInitializeFromKey(TKey key) {
                TEvent output = KeyedActionEventImplBase.this.instantiateNewEventInstance(key);
                output.setNamespace(KeyedActionEventImplBase.this.displayName);
                output.setLoggerPolicy(KeyedActionEventImplBase.this.log.__getPolicy());
                return output;
            }
            
            @Override
            protected boolean canInitializeFromKey(TKey key) {
                return (key != null);
            }

            @Override
            protected void onValueCleared(TEvent value) {
                value.dispose();
            }
            
        };

    @Override
    public void addCallback(TKey key, TCallback callback) {
        _assertDisposalNotStarted();

        if(key == null) {
            throw new NullArgumentException("key");
        } else if(callback == null) {
            throw new NullArgumentException("callback");
        }

        // Looking up a key that has no entry builds its inner event here, the first time that key
        // receives a callback.
        keyedEventBindings.get(key).addCallback(callback);
    }

    @Override
    public void addCallbackRemovedOn(IEvent<Action> removalEvent, TKey key, TCallback callback) {
        _assertDisposalNotStarted();

        if(removalEvent == null) {
            throw new NullArgumentException("removalEvent");
        } else if(key == null) {
            throw new NullArgumentException("key");
        } else if(callback == null) {
            throw new NullArgumentException("callback");
        }

        keyedEventBindings.get(key).addCallbackRemovedOn(removalEvent, callback);
    }

    @Override
    public void addScopedCallback(IScopeHolder scope, TKey key, TCallback callback) {
        _assertDisposalNotStarted();

        if(scope == null) {
            throw new NullArgumentException("scope");
        } else if(key == null) {
            throw new NullArgumentException("key");
        } else if(callback == null) {
            throw new NullArgumentException("callback");
        }

        (keyedEventBindings.get(key)).addScopedCallback(scope, callback);
    }

    @Override
    public void removeCallback(TKey key, TCallback callback) {
        if(key == null) {
            throw new NullArgumentException("key");
        } else if(callback == null) {
            throw new NullArgumentException("callback");
        }

        // Unlike the add methods, removal after disposal has started is a silent no-op rather than
        // an exception.
        if(hasDisposalStarted()) {
            return;
        }

        // Checking containsKey first keeps removal from creating an empty inner event for a key
        // that never had a callback.
        if(!keyedEventBindings.containsKey(key)) {
            return;
        }

        keyedEventBindings.get(key).removeCallback(callback);
    }

    protected final boolean isEventDeclaredForKey(TKey key) {
        _assertDisposalNotStarted();

        if(key == null) {
            throw new NullArgumentException("key");
        }

        return keyedEventBindings.containsKey(key);
    }

    protected final TEvent getEventForKey(TKey key) {
        _assertDisposalNotStarted();

        // isEventDeclaredForKey also rejects null keys, so this throws both for null and for keys
        // that never received a callback; reading through here never creates an event.
        if(!isEventDeclaredForKey(key)) {
            throw new InvalidOperationException("!isEventDeclaredForKey(key)");
        }

        return keyedEventBindings.get(key);
    }

    /**
     * Guard for invoking a key's event: throws if disposal has started or the key is null.
     */
    private final void onBeforeInvokeForKey(TKey key) {
        _assertDisposalNotStarted();

        if(key == null) {
            throw new NullArgumentException("key");
        }
    }

    /**
     * Called by the table's initializer for each new key; the returned event then gets its
     * namespace and log policy set by the caller, so implementations need not set them.
     */
    protected abstract TEvent instantiateNewEventInstance(TKey key);

    @Override 
    protected void onLoggerDisabled() {
        // Returning early when logging is already fully disallowed skips the walk over all inner
        // events.
        if((log.__getPolicy() == LogPolicy.DISALLOW_ALL)) {
            return;
        }

        log.setPolicy(LogPolicy.DISALLOW_ALL);

        // Only events that already exist are updated here; events created later copy log's policy
        // in onInitializeFromKey, which is now DISALLOW_ALL.
        for(TEvent event : keyedEventBindings.__getInternalInstance().__getValues()) {
            event.setLoggerPolicy(LogPolicy.DISALLOW_ALL);
        }
    }

    @Override
    protected final void onDisposed() {
        keyedEventBindings.clearAll();
    }

}
