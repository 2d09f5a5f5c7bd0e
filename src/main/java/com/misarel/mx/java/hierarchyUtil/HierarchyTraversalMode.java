/*
 * Chooses whether a tree walk goes level by level or follows each branch to its end first.
 */
package com.misarel.mx.java.hierarchyUtil;

public enum HierarchyTraversalMode
{
    BREADTH_FIRST,
    DEPTH_FIRST
}
