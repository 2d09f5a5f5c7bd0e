/*
 * An ArrayAdapter that builds each element's row view on demand through LazyInit instead of
 * inflating up front. Construction picks one inflate function, then wraps it per position in a
 * LazyInit whose onInitialize inflates the layout and runs every ViewMod in order against that
 * position's element. getView ignores convertView and returns the LazyInit value for the position,
 * so rows are never recycled between positions. The nested Constructor builder gathers the
 * context, layout, optional parent and attachToRoot, view mods and elements, and instantiate hands
 * them to the private constructor.
 */
package com.misarel.mx.android.uiUtil;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.misarel.mx.android.ContextOps;
import com.misarel.mx.android.ViewOps;
import com.misarel.mx.java.BoolComparison;
import com.misarel.mx.java.CollectionOps;
import com.misarel.mx.java.IterableOps;
import com.misarel.mx.java.LazyInit;
import com.misarel.mx.java.elements.primitive.Action2;
import com.misarel.mx.java.elements.primitive.Func;
import com.misarel.mx.java.exceptions.FailsafeException;

import java.util.ArrayList;
import java.util.LinkedList;

public final class LazyInitConfigurableArrayAdapter<T> extends ArrayAdapter<T> {

    /**
     * One LazyInit per element, in element order, so index i always holds the view for
     * elements[i].
     */
    private final LinkedList<LazyInit<View>> elementViews;

    private LazyInitConfigurableArrayAdapter(
            final Context context,
            @Nullable final ViewGroup parent,
            @Nullable final Boolean attachToRoot,
            @LayoutRes final int elementLayoutId,
            final Iterable<ViewMod<?, T>> viewMods,
            final T[] elements) {
        super(context, elementLayoutId, elements);

        final Func<View> delegatedInflateNewInstance;
        // The parent and attachToRoot arguments must be set together or left out together: the
        // both-set case inflates into the parent, the neither-set case inflates without one, and
        // the mixed cases throw IllegalArgumentException.
        switch (BoolComparison.evaluate((parent != null), (attachToRoot != null))) {
            case AB:
                delegatedInflateNewInstance = new Func<View>() {
                    @Override
                    public View invoke() {
                        return ContextOps.inflateFrom(context, elementLayoutId, parent, attachToRoot);
                    }
                };
                break;

            case NEITHER:
                delegatedInflateNewInstance = new Func<View>() {
                    @Override
                    public View invoke() {
                        return ContextOps.inflateFrom(context, elementLayoutId);
                    }
                };
                break;

            case A:
            case B:
                throw new IllegalArgumentException("(parent == null) != (attachToRoot == null)");

            default: throw new FailsafeException();
        }

        this.elementViews = new LinkedList<>();
        // Only the lazy wrappers are built here; no layout is inflated and no ViewMod runs until a
        // position's view is first requested.
        for (int i = 0; i < elements.length; ++i) {
            final Func delegatedInflateNewInstance_ = delegatedInflateNewInstance;
            // The loop counter is copied into a final local so the anonymous LazyInit captures
            // this position's index, which selects the element passed to each ViewMod.
            final int position = i;
            this.elementViews.addLast(new LazyInit<View>() {
                @Override protected View onInitialize() {
                    final View elementView = (View) delegatedInflateNewInstance_.invoke();
                    for (ViewMod<?, T> el : viewMods)
                        el.applyTo(elementView, elements[position]);
                    return elementView;
                }
            });
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView and parent are not used; the view comes from this position's LazyInit. A
        // position outside 0 to elements.length - 1 makes LinkedList.get throw
        // IndexOutOfBoundsException.
        return this.elementViews.get(position).get();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //// Nested classes ////////////////////////////////////////////////////////////////////////////

    protected static final class ViewMod<TView extends View, T> {
        /**
         * Null means the handler receives the element's root view rather than a child found by id.
         */
        @IdRes @Nullable private final Integer viewId;
        private final Action2<TView, T> handler;

        public ViewMod(@IdRes @Nullable Integer viewId, Action2<TView, T> handler) {
            this.viewId = viewId;
            this.handler = handler;
        }

        @SuppressWarnings("unchecked")
        public void applyTo(View elementView, T element) {
            final View view = (this.viewId != null) ? ViewOps.findViewFrom(elementView, this.viewId) : elementView;
            this.handler.invoke((TView)view, element);
        }
    }

    public static final class Constructor<T> {
        private Context context;
        @Nullable private ViewGroup parent;
        @Nullable private Boolean attachToRoot;
        @LayoutRes private int elementLayoutId;
        private final ArrayList<ViewMod<?, T>> viewMods;
        private T[] elements;

        public Constructor() {
            this.viewMods = new ArrayList<>();
        }

        public LazyInitConfigurableArrayAdapter<T> instantiate() {
            // The view mods are copied, so mods added to the builder later do not reach an adapter
            // that was already built. The elements array is passed as it is.
            return new LazyInitConfigurableArrayAdapter<>(this.context, this.parent, this.attachToRoot, this.elementLayoutId, new ArrayList<>(this.viewMods), this.elements);
        }

        public Constructor<T> setContext(Context value) {
            this.context = value;
            return this;
        }

        @Deprecated public Constructor<T> setParent(@Nullable ViewGroup value) {
            this.parent = value;
            return this;
        }

        @Deprecated public Constructor<T> attachToRoot(@Nullable Boolean value) {
            this.attachToRoot = value;
            return this;
        }

        public Constructor<T> setElementLayoutId(@LayoutRes int value) {
            this.elementLayoutId = value;
            return this;
        }

        /**
         * Same as the two-argument overload; viewType only lets the caller fix TView at the call
         * site.
         */
        @Deprecated public <TView extends View> Constructor<T> addViewMod(@IdRes @Nullable Integer viewId, Class<TView> viewType, Action2<TView, T> handler) {
            this.viewMods.add(new ViewMod<>(viewId, handler));
            return this;
        }

        public <TView extends View> Constructor<T> addViewMod(@IdRes @Nullable Integer viewId, Action2<TView, T> handler) {
            this.viewMods.add(new ViewMod<>(viewId, handler));
            return this;
        }

        public Constructor<T> setElements(T[] value) {
            this.elements = value;
            return this;
        }

        public Constructor<T> setElements(Iterable<T> value, Class<T> elementType) {
            // The Iterable is first collected into an ArrayList, and elementType is needed to
            // create a T[] of the right runtime type.
            return setElements(CollectionOps.toArray(IterableOps.toArrayList(value), elementType));
        }
    }
}
