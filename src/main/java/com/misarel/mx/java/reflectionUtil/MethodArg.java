/*
 * Pairs an argument value with the Class that reflective method lookup should match, so a
 * signature can be resolved even when the value is null. MethodOps reads _Class to find the method
 * and Value to pass in.
 */
package com.misarel.mx.java.reflectionUtil;

import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.markerAnnotations.NonNull;
import com.misarel.mx.java.markerAnnotations.Nullable;

public final
class MethodArg {
    final
    Class		  _Class;
    final
    Object		  Value;

    private
    MethodArg
    (
        final Class  __class,
        final Object _value
    ) {
        this._Class = __class;
        this.Value  =   _value;
    }

    /**
     * Takes the type from the value's runtime class, so null is rejected. An Integer value yields
     * Integer.class, which never matches a parameter declared as int.
     */
    public static
    MethodArg newImplicit
    (
        @NonNull final Object _value
    ) {
        if (_value == null) {
            throw new NullArgumentException("value");
        }

        return new MethodArg // Method arg-wrapper object.
        (
            _value.getClass(),
            _value
        );
    }

    /**
     * Use this when the value may be null or the parameter's type differs from the value's runtime
     * class, e.g. int.class with a boxed Integer.
     */
    public static
    MethodArg newExplicit
    (
        final Class __class,
        @Nullable final Object _value
    ) {
        return new MethodArg(__class, _value);
    }
}
