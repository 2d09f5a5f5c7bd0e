/*
 * Holds a single mutable value of any type, with a helper that decrements it in place when it is
 * an Integer.
 */
package com.misarel.sdk.javalib.callbacks;

/**
 * Simple mutable wrapper around a value.
 */
public class Value<Type> {

    private Type value;

    public Value(Type value) {
        this.value = value;
    }

    public Value() {
    }

    public Type getValue() {
        return value;
    }

    public Integer decrement(){
        try {
            // A non-Integer value makes the cast throw, and a null value fails on unboxing; either
            // way the method returns null and leaves the value unchanged. For example, a value of
            // 3 becomes 2 and 2 is returned.
            value = (Type) Integer.valueOf(((Integer)value) - 1);
            return ((Integer) value);
        } catch (Exception e){
            return null;
        }
    }

    public void setValue(Type value) {
        this.value = value;
    }
}
