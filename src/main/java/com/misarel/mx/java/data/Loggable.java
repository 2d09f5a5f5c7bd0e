/*
 * An annotation read by reflection while the program runs, which is why it has RUNTIME retention;
 * it selects the fields and methods that appear in logs.
 */
package com.misarel.mx.java.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a member that LoggableObjectMapper writes to log output, under value() or, when empty,
 * under its own name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Loggable
{
    String value() default "";
}
