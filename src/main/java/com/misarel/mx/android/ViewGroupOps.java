/*
 * Helpers for a ViewGroup's children and layout parameters. Children are visited in index order
 * from 0 to getChildCount()-1, and are either copied into a new list or passed one at a time to a
 * callback.
 */
package com.misarel.mx.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.mx.java.exceptions.NullArgumentException;

import java.util.ArrayList;

public final class ViewGroupOps {
    private ViewGroupOps() { }

    public static ViewGroup.LayoutParams createCorrespondingLayoutParams(ViewGroup viewGroup, int width, int height) {
        // Only LinearLayout and FrameLayout are handled, including their subclasses because
        // instanceof is used. Any other group throws NotImplementedException.
        if (viewGroup instanceof LinearLayout) {
            return new LinearLayout.LayoutParams(width, height);
        }
        else if (viewGroup instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(width, height);
        }
        else {
            // TODO: ...maybe log the type, as well.
            throw new NotImplementedException();
        }
    }

    public static ArrayList<View> getChildList(ViewGroup subject) {
        ArrayList<View> result = new ArrayList<>();

        // The returned list is a snapshot, so views added to or removed from the group later don't
        // change it.
        for (int i = 0; i < subject.getChildCount(); i++) {
            result.add(subject.getChildAt(i));
        }

        return result;
    }

    public static void forEachChild(ViewGroup subject, Action1<View> childViewHandler) {
        if (childViewHandler == null) {
            throw new NullArgumentException("childViewHandler");
        }

        for (int i = 0; i < subject.getChildCount(); i++) {
            childViewHandler.invoke(subject.getChildAt(i));
        }
    }
}
