/*
 * Keeps a stack of snackbars in which only the top one is shown with its action enabled. Pushing
 * disables the current top and shows the new one; popping dismisses the top, then re-enables and
 * re-shows the one beneath it. Destroying the manager dismisses only the top entry and empties the
 * stack.
 */
package com.misarel.mx.android.uiUtil.activityless;

import android.view.View;

import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.refManagement.ScopeObject;

import java.util.Stack;

public final class ActivitylessSnackbarManager extends ScopeObject
{
    private final Stack<ActivitylessSnackbar> instanceStack = new Stack<>();

    //***************************************************************************************************************************************************************

    public ActivitylessSnackbarManager(final IScopeHolder parent)
    {
        super(parent);
    }

    //***************************************************************************************************************************************************************

    public View getActiveInstanceRootView()
    {
        // Stack.peek throws EmptyStackException when nothing has been pushed.
        return instanceStack.peek().getRootView();
    }

    //***************************************************************************************************************************************************************

    public void push(final ActivitylessSnackbar instance)
    {
        if (instance == null)
            throw new NullArgumentException();

        // The previous top is disabled here, not dismissed, because a dismissed snackbar cannot be
        // shown again when pop removes the newer entry.
        if (!instanceStack.isEmpty())
            instanceStack.peek().setActionEnabled(false);
        instanceStack.push(instance);
        instanceStack.peek().setActionEnabled(true);
        instanceStack.peek().show();
    }

    public void pop()
    {
        // Requires a non-empty stack; popSafe is the variant that does nothing when empty.
        instanceStack.peek().setActionEnabled(false);
        instanceStack.pop().dismiss();

        if (!instanceStack.isEmpty())
        {
            instanceStack.peek().setActionEnabled(true);
            instanceStack.peek().show();
        }
    }

    public void popSafe()
    {
        if (!instanceStack.isEmpty())
            pop();
    }

    /**
     * pop runs before push, so replace on an empty stack throws before the new instance is added;
     * replaceSafe just pushes in that case.
     */
    public void replace(final ActivitylessSnackbar instance)
    {
        pop();
        push(instance);
    }

    public void replaceSafe(final ActivitylessSnackbar instance)
    {
        popSafe();
        push(instance);
    }

    //***************************************************************************************************************************************************************

    @Override
    protected void onDestroyEnded()
    {
        if (!instanceStack.isEmpty())
        {
            instanceStack.peek().setActionEnabled(false);
            instanceStack.peek().dismiss();
        }
        instanceStack.clear();
    }
}
