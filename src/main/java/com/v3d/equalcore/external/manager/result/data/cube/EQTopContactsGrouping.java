/*
 * How top contacts are grouped; duration is the only choice.
 */
package com.v3d.equalcore.external.manager.result.data.cube;

public enum EQTopContactsGrouping {
    Duration
}
