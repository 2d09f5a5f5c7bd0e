package com.misarel.mx.java.markerAnnotations;

import java.lang.annotation.Documented;

/**
 * Marks code whose tests are still to be written. Marker only, no runtime effect.
 */
@Documented
public @interface PendingTests {
}
