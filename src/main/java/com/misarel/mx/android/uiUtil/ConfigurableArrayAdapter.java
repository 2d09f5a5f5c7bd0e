/*
 * Builds an ArrayAdapter that inflates a fresh row from one layout for every position. It then
 * runs each registered ViewMod on the row, and each ViewMod finds a child view by id and passes it
 * with the element to a handler. The Constructor collects the context, layout, elements and mods,
 * and instantiate() assembles the adapter from them.
 */
package com.misarel.mx.android.uiUtil;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.misarel.mx.android.ContextOps;
import com.misarel.mx.android.ViewOps;
import com.misarel.mx.java.CollectionOps;
import com.misarel.mx.java.IterableOps;
import com.misarel.mx.java.elements.primitive.Action2;
import com.misarel.mx.java.elements.primitive.Func;

import java.util.ArrayList;

public final class ConfigurableArrayAdapter<T> extends ArrayAdapter<T> {

	private final Iterable<ViewMod<?, T>> viewMods;
	private final T[] elements;
	/**
	 * Inflates a new row view from the captured context and layout id on each call.
	 */
	private final Func<View> delegatedInstantiateView;

	private ConfigurableArrayAdapter(
			final Context context,
			@LayoutRes final int elementLayoutId,
			Iterable<ViewMod<?, T>> viewMods,
			T[] elements) {
		super(context, elementLayoutId, elements);

		delegatedInstantiateView = new Func<View>() {
			@Override
			public View invoke() {
				return ContextOps.inflateFrom(context, elementLayoutId);
			}
		};
		this.viewMods = viewMods;
		this.elements = elements;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not used. Every call inflates a new row and applies all mods in the order
		// they were added, using the element at position from the array this adapter was built
		// with.
		View resultView = delegatedInstantiateView.invoke();
		for (ViewMod<?, T> viewMod : viewMods) {
			viewMod.applyTo(resultView, elements[position]);
		}
		return resultView;
	}

	public final static class Constructor<T> {
		private Context context;
		@LayoutRes
		private int elementLayoutId;
		private T[] elements;
		private final ArrayList<ViewMod<?, T>> viewMods = new ArrayList<>();

		public ConfigurableArrayAdapter<T> instantiate(){
			// Copies the mod list, so mods added after instantiate() do not reach this adapter.
			return new ConfigurableArrayAdapter<>(context, elementLayoutId, new ArrayList<>(viewMods), elements);
		}

		public Constructor<T> setContext(Context arg) {
			context = arg;
			return this;
		}

		public Constructor<T> setElementLayoutId(@LayoutRes int arg) {
			elementLayoutId = arg;
			return this;
		}

		/**
		 * The Class argument only fixes TView for the handler's type and is never read.
		 */
		public <TView extends View> Constructor<T> addViewMod(@IdRes int viewId, Class<TView> ignored_TViewInferenceHelper, Action2<TView, T> handler) {
			viewMods.add(new ViewMod<TView, T>(viewId, handler));
			return this;
		}

		public Constructor<T> setElements(T[] arg) {
			elements = arg;
			return this;
		}

		public Constructor<T> setElements(Iterable<T> arg, Class<T> ignored_TInferenceHelper) {
			// Copies the Iterable into an ArrayList and then into a T[] of the given class.
			return setElements(CollectionOps.toArray(IterableOps.toArrayList(arg), ignored_TInferenceHelper));
		}
	}

	private final static class ViewMod<TView extends View, T> {
		@IdRes
		private final int viewId;
		private final Action2<TView, T> handler;

		public ViewMod(@IdRes int viewId, Action2<TView, T> handler) {
			this.viewId = viewId;
			this.handler = handler;
		}

		/**
		 * The cast is unchecked. If the view with viewId is not a TView, the handler fails with a
		 * ClassCastException when it receives it.
		 */
		public void applyTo(View elementView, T element) {
			//noinspection unchecked
			handler.invoke((TView) ViewOps.findViewFrom(elementView, viewId), element);
		}
	}
}
