/*
 * Upward counterpart of HierarchySearchMode, splitting each constant into whether the start node,
 * a parent, and parents beyond the first are included. The three predicates each list all five
 * constants explicitly. excludingSelf maps a mode to its form without the start node.
 */
package com.misarel.mx.java.hierarchyUtil;

import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.mx.java.markerAnnotations.PendingTests;

@PendingTests
public enum ReverseHierarchySearchMode {
    SELF,
    PARENT,
    SELF_AND_PARENT,
    PARENTS_RECURSIVE,
    SELF_AND_PARENTS_RECURSIVE;

    public boolean includesSelf(){
        switch (this){
            case SELF:
            case SELF_AND_PARENT:
            case SELF_AND_PARENTS_RECURSIVE:
                return true;
            case PARENT:
            case PARENTS_RECURSIVE:
                return false;
            default:
                throw new NotImplementedException(this);
        }
    }

    /**
     * True for every constant except SELF.
     */
    public boolean includesParentOrParents(){
        switch (this){
            case SELF:
                return false;
            case SELF_AND_PARENT:
            case SELF_AND_PARENTS_RECURSIVE:
            case PARENT:
            case PARENTS_RECURSIVE:
                return true;
            default:
                throw new NotImplementedException(this);
        }
    }

    /**
     * True only for the two RECURSIVE constants; SELF_AND_PARENT and PARENT stop at one parent.
     */
    public boolean includesParentsRecursive(){
        switch (this){
            case SELF:
            case SELF_AND_PARENT:
            case PARENT:
                return false;
            case SELF_AND_PARENTS_RECURSIVE:
            case PARENTS_RECURSIVE:
                return true;
            default:
                throw new NotImplementedException(this);
        }
    }

    /**
     * Keeps reach while dropping the start node: SELF_AND_PARENT becomes PARENT, and
     * SELF_AND_PARENTS_RECURSIVE becomes PARENTS_RECURSIVE. SELF reaches the default and throws
     * NotImplementedException.
     */
    public ReverseHierarchySearchMode excludingSelf(){
        switch (this){
            case SELF_AND_PARENT:
            case PARENT:
                return PARENT;
            case SELF_AND_PARENTS_RECURSIVE:
            case PARENTS_RECURSIVE:
                return PARENTS_RECURSIVE;
            default:
                throw new NotImplementedException(this);
        }
    }
}
