package com.misarel.mx.java.markerAnnotations;

import java.lang.annotation.Documented;

/**
 * The value is never null. Marker only, no runtime effect.
 */
@Documented
public @interface NonNull {
}
