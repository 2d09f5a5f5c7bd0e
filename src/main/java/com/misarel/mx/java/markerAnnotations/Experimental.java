package com.misarel.mx.java.markerAnnotations;

import java.lang.annotation.Documented;

/**
 * The API may still change. Marker only, no runtime effect.
 */
@Documented
public @interface Experimental {
}
