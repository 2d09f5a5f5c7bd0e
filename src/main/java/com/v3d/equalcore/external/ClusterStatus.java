/*
 * Role of the agent in its cluster, as returned by getClusterStatus.
 */
package com.v3d.equalcore.external;

public enum ClusterStatus {
    MASTER, SLAVE
}
