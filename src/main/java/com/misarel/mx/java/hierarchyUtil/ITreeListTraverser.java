/*
 * The callbacks for walking a tree list, including a rank that orders the values within each
 * level.
 */
package com.misarel.mx.java.hierarchyUtil;

/**
 * Visits an ITreeList: each sub-tree between start and end, then the values of the level, in
 * descending rank.
 */
public interface ITreeListTraverser<TKey, TValue>
{
    void onSubTreeStart(TKey key);
    void onSubTreeEnd();
    void onValueEncounter(TValue value);
    int evaluateListOrderRankForValue(TValue value);
}
