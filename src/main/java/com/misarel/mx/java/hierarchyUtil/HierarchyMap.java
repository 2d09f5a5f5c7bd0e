/*
 * Keeps a parent-child relation in three tables that must stay in step: parent to child set, child
 * to parent, and child to the cleanup action run when that link is removed. setParentOf validates
 * and then writes all three tables. clearParentOf removes the child from all three, drops the
 * parent's entry once its set is empty, and only then runs the stored cleanup. Each child
 * therefore has one parent, and a parent key exists only while it has children. Lookups throw
 * InvalidOperationException instead of returning null when no binding exists.
 */
package com.misarel.mx.java.hierarchyUtil;

import com.misarel.mx.java.StrictHashSet;
import com.misarel.mx.java.StrictHashtable;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.exceptions.CyclicCompositionException;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;

/**
 * Simple implementation of IHierarchy.
 * Uses HashTable, so type T must properly implement equals() and hashCode() for maintaining these
 * methods' contracts about value-equality.
 * <p>
 * Throws CyclicCompositionException if circular parent-child relationships are detected during binding eval.
 */
public final class HierarchyMap<T> implements IHierarchy<T> {
    public HierarchyMap(){
    }

    //region fields

    /**
     * Maps parent -> StrictHashSet<children>.
     * If key is present, it means that bindings exist.
     */
    private final StrictHashtable<T, StrictHashSet<T>> parentVsChildBindings = new StrictHashtable<>();

    /**
     * Maps child -> parent.
     * If key is present, it means that bindings exist.
     */
    private final StrictHashtable<T, T> childVsParentBindings = new StrictHashtable<>();

    /**
     * Maps child -> onClearParentCleanup.
     * If key is present, it means that bindings exist.
     */
    private final StrictHashtable<T, Action> childVsOnClearParentCleanupBindings = new StrictHashtable<>();

    //endregion

    public boolean containsParentChildBinding(T parent, T child){
        if(parent == null) throw new NullArgumentException("parent");
        if(child == null) throw new NullArgumentException("child");

        // A parent without children has no entry, so the key is checked before get.
        if(!parentVsChildBindings.containsKey(parent)) return false;
        return parentVsChildBindings.get(parent).contains(child);
    }

    public boolean hasParent(T subject) {
        if(subject == null) throw new NullArgumentException("subject");
        return childVsParentBindings.containsKey(subject);
    }

    /**
     * Alias of hasParent: being a child means having a child-to-parent binding.
     */
    public boolean isChild(T subject){
        return hasParent(subject);
    }

    public T getParentOf(T subject) {
        if(subject == null) throw new NullArgumentException("subject");
        // Callers must check hasParent first; there is no null result for a missing parent.
        if(!hasParent(subject)) throw new InvalidOperationException("!hasParent(subject)");
        return childVsParentBindings.get(subject);
    }

    public void setParentOf(final T subject, final T parent, final Action onClearParentCleanup) {
        if(subject == null) throw new NullArgumentException("subject");
        if(parent == null) throw new NullArgumentException("parent");
        // This reference check runs first; the deeper cycle test also catches equal objects
        // through the tables.
        if(subject == parent) throw new IllegalArgumentException("subject == parent");
        // A subject cannot be moved directly: clearParentOf must run before giving it a new
        // parent.
        if(hasParent(subject)) throw new InvalidOperationException("'subject' already has a parent.");
        // Arguments are swapped on purpose: the check is true when subject is parent or one of
        // parent's ancestors. For example, with A over B over C, setParentOf(A, C, ...) checks (C,
        // A). It walks up from C to B, finds the A-to-B binding and throws.
        if(wouldResultInCyclicComposition(parent, subject)) throw new CyclicCompositionException();

        // The child set is created lazily; clearParentOf removes it again when it empties.
        if(!parentVsChildBindings.containsKey(parent)){
            parentVsChildBindings.add(parent, new StrictHashSet<>());
        }

        parentVsChildBindings
                .get(parent)
                .add(subject);
        childVsParentBindings
                .add(subject, parent);
        // The action is stored without a null check, and clearParentOf later invokes it directly.
        childVsOnClearParentCleanupBindings
                .add(subject, onClearParentCleanup);
    }

    /**
     * There is no null check here; hasParent throws NullArgumentException for a null subject.
     */
    public void clearParentOf(final T subject) {
        if(!hasParent(subject)) throw new InvalidOperationException("!hasParent(subject)");

        // Parent and action are read first because the removals below delete the bindings they
        // come from.
        final T parentOf = getParentOf(subject);
        final Action action = childVsOnClearParentCleanupBindings.get(subject);

        childVsParentBindings.remove(subject);
        childVsOnClearParentCleanupBindings.remove(subject);

        parentVsChildBindings.get(parentOf).remove(subject);
        // Removing the empty set keeps hasChildren true only for parents that still have children.
        if(parentVsChildBindings.get(parentOf).isEmpty()){
            parentVsChildBindings.remove(parentOf);
        }

        // The cleanup runs after all three tables are updated, so code in it sees subject as
        // parentless and may call setParentOf again.
        action.invoke();
    }

    @Override
    public boolean hasChildren(T subject) {
        if(subject == null) throw new NullArgumentException("subject");
        return parentVsChildBindings.containsKey(subject);
    }

    public boolean isParent(T subject){
        return hasChildren(subject);
    }

    @Override
    public Iterable<T> getChildrenOf(T subject) {
        if(subject == null) throw new NullArgumentException("subject");
        if(!hasChildren(subject)) throw new InvalidOperationException("!hasChildren(subject)");

        // Returns the internal set itself, so later binding changes for this parent are visible
        // through it.
        return parentVsChildBindings.get(subject);
    }

    public boolean wouldResultInCyclicComposition(T childCandidate, T parentCandidate) {
        return __wouldResultInCyclicComposition(childCandidate, parentCandidate, false);
    }

    public boolean wouldResultInCyclicCompositionAfterReparenting(T childCandidate, T parentCandidate) {
        return __wouldResultInCyclicComposition(childCandidate, parentCandidate, true);
    }

    /**
     * Returns true when parentCandidate equals childCandidate or is its direct parent. Without the
     * flag, it also repeats the test with childCandidate's parent, walking the whole ancestor
     * chain. With the flag set, that walk is skipped, so only identity and a direct binding are
     * tested.
     */
    private boolean __wouldResultInCyclicComposition(T childCandidate, T parentCandidate, boolean ignoreChildCandidateParent){
        if(childCandidate == null) throw new NullArgumentException("childCandidate");
        if(parentCandidate == null) throw new NullArgumentException("parentCandidate");

        if(childCandidate == parentCandidate) return true;
        if(containsParentChildBinding(parentCandidate, childCandidate)) return true;

        if(!ignoreChildCandidateParent && hasParent(childCandidate)){
            return __wouldResultInCyclicComposition(
                    getParentOf(childCandidate),
                    parentCandidate,
                    false
            );
        }

        return false;
    }
}
