/*
 * Defines an Integer property whose factory builds an instance that forwards get and set to a
 * Property from Property.newNonNullable, plus increment and decrement defaults that pass the
 * property to IntOps.
 */
package com.misarel.mx.java.interfaces.specialized;

import com.misarel.mx.java.IProperty;
import com.misarel.mx.java.IntOps;
import com.misarel.mx.java.Property;

public interface IntProperty extends IProperty<Integer>
{
    static IntProperty makeNonNullable(final int initialValue)
    {
        return new IntProperty()
        {
            final Property<Integer> wrappedInstance=Property.newNonNullable(initialValue);

            @Override
            public Integer get()
            {
                return wrappedInstance.get();
            }

            @Override
            public void set(Integer value)
            {
                wrappedInstance.set(value);
            }
        };
    }

    default void increment() {IntOps.increment(this);}
    default void decrement() {IntOps.decrement(this);}
}
