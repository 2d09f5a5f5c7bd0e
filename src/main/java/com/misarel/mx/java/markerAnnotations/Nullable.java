package com.misarel.mx.java.markerAnnotations;

import java.lang.annotation.Documented;

/**
 * The value may be null. Marker only, no runtime effect.
 */
@Documented
public @interface Nullable {
}
