/*
 * Service mode paired with an EQService in location and activation queries.
 */
package com.v3d.equalcore.external;

public enum EQServiceMode {
    OCM, SSM, SLM
}
