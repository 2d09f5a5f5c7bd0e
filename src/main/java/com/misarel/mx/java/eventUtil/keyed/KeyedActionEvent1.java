/*
 * Creates one ActionEvent1 per key on demand and fires only the event for the given key.
 */
package com.misarel.mx.java.eventUtil.keyed;

import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.eventUtil.ActionEvent1;

/**
 * One ActionEvent1 per key; invoke(key, arg) fires only the callbacks of that key.
 */
public class KeyedActionEvent1<TKey, T>
    extends KeyedActionEventImplBase<TKey, Action1<T>, ActionEvent1<T>, KeyedActionEvent1<TKey, T>>
    implements IKeyedActionEvent1<TKey, T>
{
    public void invoke(TKey key, T arg)
    {
        // This check comes first, so an instance whose disposal has started refuses to fire, even
        // for keys that have no callbacks.
        _assertDisposalNotStarted();
        // A key without callbacks has no event yet: nothing to fire.
        if (isEventDeclaredForKey(key))
            getEventForKey(key).invoke(arg);
    }

    @Override
    protected ActionEvent1<T> instantiateNewEventInstance(TKey key)
    {
        // The key's text form names the event, so key 7 gives "7" and a null key gives "null".
        return new ActionEvent1<T>().setDisplayName(String.valueOf(key));
    }
}
