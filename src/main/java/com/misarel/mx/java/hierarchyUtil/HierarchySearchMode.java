/*
 * Describes which nodes a downward hierarchy search considers. Its three predicates answer
 * HierarchyOps.tryFindFrom's questions: whether the start node is a candidate, whether direct
 * children are, and whether descent continues past them. Each predicate names all five constants,
 * so its default branch is reached only by a constant it does not list.
 */
package com.misarel.mx.java.hierarchyUtil;

import com.misarel.mx.java.exceptions.NotImplementedException;

public enum HierarchySearchMode {
    SELF,
    CHILDREN,
    SELF_AND_CHILDREN,
    CHILDREN_RECURSIVE,
    SELF_AND_CHILDREN_RECURSIVE;

    public boolean includesSelf(){
        switch (this){
            case SELF:
            case SELF_AND_CHILDREN:
            case SELF_AND_CHILDREN_RECURSIVE:
                return true;
            case CHILDREN:
            case CHILDREN_RECURSIVE:
                return false;
            default:
                throw new NotImplementedException(this);
        }
    }

    public boolean includesChildren(){
        switch (this){
            case SELF:
                return false;
            case SELF_AND_CHILDREN:
            case SELF_AND_CHILDREN_RECURSIVE:
            case CHILDREN:
            case CHILDREN_RECURSIVE:
                return true;
            default:
                throw new NotImplementedException(this);
        }
    }

    /**
     * True only for the two RECURSIVE constants; CHILDREN, for instance, tests a node's children
     * but not its grandchildren.
     */
    public boolean includesChildrenRecursive(){
        switch (this){
            case SELF:
            case SELF_AND_CHILDREN:
            case CHILDREN:
                return false;
            case SELF_AND_CHILDREN_RECURSIVE:
            case CHILDREN_RECURSIVE:
                return true;
            default:
                throw new NotImplementedException(this);
        }
    }

    /**
     * Maps a mode to the one used one level down, where the node was already tested, and keeps the
     * depth. SELF reaches the default and throws; tryFindFrom returns before calling this for
     * SELF.
     */
    public HierarchySearchMode excludingSelf(){
        switch (this){
            case SELF_AND_CHILDREN:
            case CHILDREN:
                return CHILDREN;
            case SELF_AND_CHILDREN_RECURSIVE:
            case CHILDREN_RECURSIVE:
                return CHILDREN_RECURSIVE;
            default:
                throw new NotImplementedException(this);
        }
    }
}
