/*
 * Walks up a view's parent chain and yields, one at a time, each ancestor that the cast to the
 * targeted type returns, optionally starting with the view itself. hasNext does the walking lazily
 * and caches its answer in pendingOutput until next consumes it, so repeated hasNext calls don't
 * advance the walk.
 */
package com.misarel.mx.android;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IEnumerator;
import com.misarel.mx.java.markerAnnotations.PendingTests;

@PendingTests
public final class ReverseHierarchyViewEnumerator<T> implements IEnumerator<T>
{
    private final Class<T> targetedType;
    @Nullable
    private View currentSubject;
    private T pendingOutput;
    /**
     * True while pendingOutput holds the result of the last walk; consumePendingOutput clears it
     * so the next hasNext walks on.
     */
    private boolean hasResolvedNextOutput;


    public ReverseHierarchyViewEnumerator(
            @NonNull    View    initialSubject,
            @NonNull    Class<T>    targetedType,
                        boolean    includeInitialSubject
    )
    {
        if(initialSubject == null) throw new NullArgumentException("initialSubject");
        if(targetedType == null) throw new NullArgumentException("targetedType");

        // When the initial view is excluded, the walk starts at its parent, which may be null and
        // then leaves nothing to yield.
        currentSubject = ((includeInitialSubject == true) ?
                initialSubject : tryGetParentViewOf(initialSubject));
        this.targetedType = targetedType;
    }

    @Override public boolean    hasNext() { handleNextOutputResolve(); return (pendingOutput != null); }
    @Override public T          next() { if(hasNext() == false) { throw new InvalidOperationException("!hasNext()"); }
        T output = pendingOutput; consumePendingOutput(); return output; }


    private void    handleNextOutputResolve()
    {
        if(hasResolvedNextOutput == true) { return; }
        hasResolvedNextOutput = true;
        pendingOutput = null;

        // Walk up the parent chain until a view of the targeted type is found.
        while((currentSubject != null) && (pendingOutput == null)) {
            pendingOutput = ClassOps.tryCastTo(targetedType, currentSubject);
            // currentSubject moves past the found view before that view is returned, so the next
            // walk resumes at its parent; a null parent ends the walk.
            currentSubject = tryGetParentViewOf(currentSubject);
        }
    }

    @SuppressWarnings("all")
    private void    consumePendingOutput()
    {
        hasResolvedNextOutput = false;
        pendingOutput = null;
    }

    @Nullable
    private View    tryGetParentViewOf(View subject)
    { return ClassOps.tryCastNullableTo(View.class, subject.getParent()); }

    private boolean isValidOutput(View subject)
    { return targetedType.isAssignableFrom(subject.getClass()); }
}
