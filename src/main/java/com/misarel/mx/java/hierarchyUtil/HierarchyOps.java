/*
 * Searches an IHierarchy from a root for the first node that passes an optional predicate.
 * HierarchySearchMode decides whether the root, its direct children or all descendants are
 * candidates. Descent into a child uses the mode's excludingSelf form, because the parent's loop
 * has already tested that child.
 */
package com.misarel.mx.java.hierarchyUtil;

import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.mx.java.markerAnnotations.Nullable;
import com.misarel.mx.java.markerAnnotations.PendingTests;

public final class HierarchyOps {
    private HierarchyOps(){
    }

    /**
     * Tests self first when the mode includes it, then goes depth-first in pre-order: each child
     * is tested before its descendants (recursive modes only) and before the next sibling. Null
     * means no match.
     */
    @PendingTests
    public static <T> T tryFindFrom(
            IHierarchy<T> hierarchy,
            T searchRoot,
            HierarchySearchMode searchMode,
            HierarchyTraversalMode traversalMode,
            @Nullable Func1<T, Boolean> whereClause
    ){
        if(searchMode.includesSelf()){
            if(satisfiesOptionalWhereClaus(searchRoot, whereClause)){
                return searchRoot;
            }
        }

        if(!searchMode.includesChildren()) {
            /* 'SELF' mode */
            return null;
        }

        // getChildrenOf throws when there are no children, so this guard must come before the
        // loop.
        if(!hierarchy.hasChildren(searchRoot))
            return null;

        switch (traversalMode){
            case BREADTH_FIRST:{
                throw new NotImplementedException();
            }
            case DEPTH_FIRST:{
                for(T child : hierarchy.getChildrenOf(searchRoot)){
                    if(satisfiesOptionalWhereClaus(child, whereClause)){
                        return child;
                    }

                    // Non-recursive modes test the direct children only.
                    if(!searchMode.includesChildrenRecursive())
                        continue;

                    // excludingSelf keeps the child from being tested twice, and for recursive
                    // modes it yields CHILDREN_RECURSIVE, so descent continues. For example, with
                    // SELF_AND_CHILDREN_RECURSIVE on R over A over B and a predicate that matches
                    // only B: R and A fail, then recursion into A with CHILDREN_RECURSIVE returns
                    // B.
                    final T foundFromChild = tryFindFrom(
                            hierarchy,
                            child,
                            searchMode.excludingSelf(),
                            traversalMode,
                            whereClause
                    );

                    if(foundFromChild != null){
                        return foundFromChild;
                    }
                }
                break;
            }
            default:
                throw new NotImplementedException(traversalMode);
        }

        /* no match found */
        return null;
    }

    /**
     * A null whereClause accepts every node, so the first candidate in visiting order is returned.
     */
    private static <T> boolean satisfiesOptionalWhereClaus(T arg, @Nullable Func1<T, Boolean> whereClause){
        return whereClause == null
                || whereClause.invoke(arg);
    }
}
