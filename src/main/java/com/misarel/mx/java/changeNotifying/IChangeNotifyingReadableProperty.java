/*
 * Adds default helpers to readable change-notifying properties. One helper derives a second
 * property whose value follows this one through a mapping function. The other two register an
 * observer and then call it once with the current value. Each helper hooks into this property
 * through addOnChangedEventCallback or its scoped variant.
 */
package com.misarel.mx.java.changeNotifying;

import com.misarel.mx.java.IReadableProperty;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IScopeHolder;

public interface IChangeNotifyingReadableProperty<T> extends IChangeNotifying1<T>, IReadableProperty<T>
{
    /**
     * The mapping runs once on get() to seed the derived property, and again on every change
     * notification of this property, whose new value it receives.
     */
    default <U> IChangeNotifyingReadableProperty<U> makeDynamicReinterpretation( Func1<T, U> reinterpretationFunc )
    {
        final ChangeNotifyingProperty<U> dynamicProperty = new ChangeNotifyingProperty<U>( reinterpretationFunc.invoke( this.get() ) ).disableLogger();

        this.addOnChangedEventCallback( p -> dynamicProperty.set( reinterpretationFunc.invoke( p ) ) );

        return dynamicProperty;
    }

    default void attachValueObserverCallback( final Action1<T> callback )
    {
        if( callback == null )
        {
            throw new NullArgumentException( "callback" );
        }

        // Registering before the immediate call means the callback sees the current value right
        // away and every later change after it.
        this.addOnChangedEventCallback( callback );
        callback.invoke( this.get() );
    }

    default void attachScopedValueObserverCallback( final IScopeHolder scope, final Action1<T> callback )
    {
        if( callback == null )
        {
            throw new NullArgumentException( "callback" );
        }

        // Same order as the unscoped version; scope is passed on here without a null check.
        this.addScopedOnChangedEventCallback( scope, callback );
        callback.invoke( this.get() );
    }
}
