/*
 * Static view utilities: lookups by id, by type over the view tree and up the parent chain, plus
 * screen position and window touch blocking. Type searches walk the tree through VIEW_HIERARCHY,
 * which gives HierarchyOps the children of each view.
 */
package com.misarel.mx.android;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import com.misarel.mx.java.hierarchyUtil.HierarchyOps;
import com.misarel.mx.java.hierarchyUtil.HierarchySearchMode;
import com.misarel.mx.java.hierarchyUtil.HierarchyTraversalMode;
import com.misarel.mx.java.hierarchyUtil.IHierarchy;
import com.misarel.mx.java.hierarchyUtil.ReverseHierarchySearchMode;
import com.misarel.mx.java.vecMathUtil.ImmutableVector2f;
import java.util.ArrayList;

public final class ViewOps
{
    private ViewOps() {}

    /** The views of the tree below a view group. */
    private static final IHierarchy<View> VIEW_HIERARCHY = new IHierarchy<View>()
    {
        @Override
        public boolean hasChildren(View subject)
        {
            // Plain views and empty groups report no children. getChildrenOf casts without a
            // check, so it expects a subject for which this returned true.
            return subject instanceof ViewGroup && ((ViewGroup) subject).getChildCount() > 0;
        }

        @Override
        public Iterable<View> getChildrenOf(View subject)
        {
            final ViewGroup group = (ViewGroup) subject;
            final ArrayList<View> children = new ArrayList<>();
            // The children are copied into a new list in index order, so the traversal walks a
            // fixed snapshot of the group.
            for (int i = 0; i < group.getChildCount(); i++)
                children.add(group.getChildAt(i));
            return children;
        }
    };

    /** The view with the id in root's tree (root included), or null. */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewFrom(View root, @IdRes int viewId)
    {
        // This cast is unchecked and T is whatever the caller infers, so a wrong T fails later
        // where the caller uses the view, not here.
        return (T) root.findViewById(viewId);
    }

    /** As findViewFrom, cast to viewType (ClassCastException for a view of another type). */
    @Nullable
    public static <T extends View> T findViewFrom(View root, @IdRes int viewId, Class<T> viewType)
    {
        // A missing id yields null, which Class.cast passes through.
        return viewType.cast(root.findViewById(viewId));
    }

    /** The first view of the type in root's tree as the mode says (depth first), or null. */
    @Nullable
    public static <T> T findViewOfTypeFrom(View root, Class<T> viewType, HierarchySearchMode searchMode)
    {
        // viewType::isInstance matches subclasses too, and the cast only narrows the type, since
        // found is already an instance of it or null.
        final View found = HierarchyOps.tryFindFrom(VIEW_HIERARCHY, root, searchMode, HierarchyTraversalMode.DEPTH_FIRST, viewType::isInstance);
        return viewType.cast(found);
    }

    /** Whether target is subject or, as the mode says, one of subject's parents. */
    public static boolean isPartOfHierarchyOf(View target, View subject, ReverseHierarchySearchMode searchMode)
    {
        if (searchMode.includesSelf() && target == subject)
            return true;
        if (!searchMode.includesParentOrParents())
            return false;
        // The climb goes up through getParent until a parent that is not a View, such as the view
        // root, ends the chain.
        for (Object parent = subject.getParent(); parent instanceof View; parent = ((View) parent).getParent())
        {
            if (parent == target)
                return true;
            // Without the recursive flag, only the direct parent is checked.
            if (!searchMode.includesParentsRecursive())
                return false;
        }
        return false;
    }

    /** The view's top-left corner in screen coordinates. */
    public static ImmutableVector2f getPositionOnScreenOf(View view)
    {
        final int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new ImmutableVector2f(location[0], location[1]);
    }

    /** While disabled, the window takes no touches. */
    public static void disableActivityTouches(boolean disable, Window window)
    {
        // FLAG_NOT_TOUCHABLE is set with itself as the mask, so the window's other flags keep
        // their values.
        if (disable)
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        else
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
