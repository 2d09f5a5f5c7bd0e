/*
 * Empty common base for the alternate converters, adding no state or behaviour.
 */
package com.v3d.equalcore.internal.scheduling.converter.alternate;

public abstract class AbstractAlternateConverter {
}
