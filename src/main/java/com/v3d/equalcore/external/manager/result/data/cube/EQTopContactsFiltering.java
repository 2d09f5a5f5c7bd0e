/*
 * Which call direction top contacts count: all, incoming or outgoing.
 */
package com.v3d.equalcore.external.manager.result.data.cube;

public enum EQTopContactsFiltering {
    All,
    Incoming,
    Outgoing
}
