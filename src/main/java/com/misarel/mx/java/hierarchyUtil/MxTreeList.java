/*
 * Tree of values addressed by key paths: each node holds its own value list and a table of child
 * nodes by key. add walks or creates the nodes along a path and appends to the last one; an empty
 * path stores the value at the root. traverse goes depth-first, wrapping each subtree in
 * onSubTreeStart and onSubTreeEnd. Only after all subtrees does it report the node's own values,
 * in descending order of the traverser's rank.
 */
package com.misarel.mx.java.hierarchyUtil;

import com.misarel.mx.java.CollectionOps;
import com.misarel.mx.java.StrictHashtable;

import java.util.ArrayList;
import java.util.List;

public final class MxTreeList<TKey, TValue> implements ITreeList<TKey, TValue> {
    public MxTreeList(){
    }

    //region fields

    private final StrictHashtable<TKey, MxTreeList<TKey, TValue>> subTreeMap = new StrictHashtable<>();
    private final ArrayList<TValue> valueList = new ArrayList<>();

    //endregion

    @Override
    public void traverse(ITreeListTraverser<TKey, TValue> traverser) {
        // Sorting a copy leaves the stored insertion order unchanged, and each traversal ranks the
        // values again with the traverser it is given.
        final List<TValue> localSortedValueList = new ArrayList<>(valueList);
        CollectionOps.sortDescending(
                localSortedValueList,
                traverser::evaluateListOrderRankForValue);

        for(TKey key : subTreeMap.__getKeys()){
            traverser.onSubTreeStart(key);
            subTreeMap.get(key).traverse(traverser);
            traverser.onSubTreeEnd();
        }

        for(TValue value : localSortedValueList){
            traverser.onValueEncounter(value);
        }
    }

    @Override
    public void add(List<TKey> path, TValue value) {
        acquireSubTreeForPath(path, 0)
                .valueList
                .add(value);
    }

    /**
     * Consumes one key per level and creates only missing nodes. For example, path [a, b] from the
     * root reaches root, then a, then b, reusing a if it already exists.
     */
    private MxTreeList<TKey, TValue> acquireSubTreeForPath(List<TKey> path, int iPathElementStart) {
        // When the index reaches path.size(), this node is the one for the full path.
        if(path.isEmpty() || iPathElementStart >= path.size()){
            return this;
        }

        final TKey key = path.get(iPathElementStart);
        final MxTreeList<TKey, TValue> subTree;
        if(subTreeMap.containsKey(key)){
            subTree = subTreeMap.get(key);
        } else {
            subTree = new MxTreeList<>();
            subTreeMap.add(key, subTree);
        }

        return subTree.acquireSubTreeForPath(path, iPathElementStart + 1);
    }

}
