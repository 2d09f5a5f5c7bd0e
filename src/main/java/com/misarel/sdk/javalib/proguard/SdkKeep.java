package com.misarel.sdk.javalib.proguard;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class whose names are kept because they are read by reflection or serialization.
 */
@Retention(RetentionPolicy.CLASS)
public @interface SdkKeep {
}
