/*
 * Lists two resource kinds, DATA and RADIO, as plain enum constants.
 */
package com.v3d.equalcore.internal.resource;

public enum Resource {
    DATA, RADIO
}
