/*
 * Fixed-line kinds: UNKNOWN first, then DSL variants, FTTH and FTTLA.
 */
package com.v3d.equalcore.external.manager.result.enums;

/**
 * Kind of fixed line of a home gateway.
 */
public enum LineType {
    UNKNOWN,
    XDSL,
    ADSL,
    ADSL2,
    ADSL2PLUS,
    VDSL,
    VDSL2,
    FTTH,
    FTTLA
}
