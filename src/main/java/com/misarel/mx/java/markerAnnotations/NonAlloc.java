package com.misarel.mx.java.markerAnnotations;

import java.lang.annotation.Documented;

/**
 * The member allocates no objects. Marker only, no runtime effect.
 */
@Documented
public @interface NonAlloc {
}
