/*
 * Declares an empty generic class with no fields or methods.
 */
package com.v3d.equalcore.internal.provider.impl.radio.monitoring.v2.pipeline;

public class ValueHolder<T> {

}
