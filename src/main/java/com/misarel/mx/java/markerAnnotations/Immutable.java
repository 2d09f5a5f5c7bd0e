package com.misarel.mx.java.markerAnnotations;

import java.lang.annotation.Documented;

/**
 * Instances do not change after construction. Marker only, no runtime effect.
 */
@Documented
public @interface Immutable {
}
