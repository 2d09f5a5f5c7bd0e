/*
 * Adapts an ordered list of item objects to a ViewPager, using each item object itself as the page
 * key that instantiateItem returns. Subclasses turn an item into a wrapper and a wrapper into its
 * View. The adapter keeps those wrappers in two maps, one by item object and one by position, plus
 * a map from item object to its current index. Reassigning the list rebuilds the positions and
 * index bindings but keeps the wrappers keyed by object, so pages of objects still present are
 * re-indexed. Objects dropped from the list report POSITION_NONE and are later torn down through
 * destroyItem.
 */
package com.misarel.mx.android.uiUtil;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.misarel.mx.android.ViewOps;
import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.CollectionOps;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.StrictHashtable;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.hierarchyUtil.ReverseHierarchySearchMode;
import com.misarel.mx.java.interfaces.IScope;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.refManagement.OwnableScopeObject;

import java.util.ArrayList;

/**
 * Base adapter that keeps item objects in list order and makes each item object the page key
 * ViewPager hands back. Page views are stored by item object and by position; subclasses create and unwrap them.
 */
public abstract class MxPagerAdapter<TItemObj, TItemViewWrapper> extends PagerAdapter implements IScopeHolder {
	protected final OwnableScopeObject Scope = new OwnableScopeObject(ClassOps.composeDisplayNameFor(getClass()));
	protected final Logger _Log = Scope.getLogger();
	
	private int currentDataSetChangeHandlingDepth;
	/**
	 * Order here defines page positions, and getCount is its size.
	 */
	private final ArrayList<TItemObj> indicedItemObjs = new ArrayList<TItemObj>();
	private final StrictHashtable<Integer, TItemViewWrapper> itemIndexVsItemViewWrapper = new StrictHashtable<>();
	/**
	 * Not cleared on reassignment, so an object's page outlives list changes until destroyItem
	 * removes it.
	 */
	private final StrictHashtable<TItemObj, TItemViewWrapper> itemObjVsItemViewWrapper = new StrictHashtable<>();
	/**
	 * An object absent here is no longer in the list, and both getItemPosition and
	 * isViewFromObject treat it as gone.
	 */
	private final StrictHashtable<TItemObj, Integer> itemObjVsIndexBindings = new StrictHashtable<>();
	
	// start temporary debugUtil workarounds
	final public Iterable<TItemViewWrapper> tempWorkaround_getItemViewWrappers() {return itemIndexVsItemViewWrapper.__getValues();}
	final public boolean debugUtil_hasItemViewWrapperForPosition(int itemPosition) {return hasItemViewWrapperForPosition(itemPosition);}
	final public TItemViewWrapper debugUtil_getItemViewWrapperForPosition(int itemPosition) {return getItemViewWrapperForPosition(itemPosition);}
	@Nullable final public Integer debugUtil_getViewPagerPositionForView(View subject) {
		// Scans every position in order and returns the first whose stored page view matches
		// subject under the SELF_AND_PARENTS_RECURSIVE mode. Positions without a page are skipped,
		// and null means no match.
		for (int i = 0; i < getCount(); i++) {
			if (itemIndexVsItemViewWrapper.containsKey(i) && ViewOps.isPartOfHierarchyOf(
					getViewFromWrapper(itemIndexVsItemViewWrapper.get(i))
					,subject
					,ReverseHierarchySearchMode.SELF_AND_PARENTS_RECURSIVE)
					)
				return i;
		}
		return null;
	}
	// end of temporary debugUtil workarounds
	
	@Override final public IScope getScope() {return Scope;}
	
	@Override final public int getCount() {return indicedItemObjs.size();}
	
	@Override final public int getItemPosition(Object object) {
		int r;
		{
			// An object bound to index 2 reports 2, so the ViewPager keeps or moves its page. An
			// object dropped by the last reassignment reports POSITION_NONE, which makes the
			// ViewPager destroy that page.
			final Integer assignedIndexOfObject = itemObjVsIndexBindings.tryGetOtherwiseNull((TItemObj)object);
			if (assignedIndexOfObject != null) {
				r = assignedIndexOfObject;
			} else {
				r = PagerAdapter.POSITION_NONE;
			}
		}
		return r;
	}
	
	/**
	 * The key is matched through its stored page view, and a page of an object that is no longer
	 * assigned never matches any view.
	 */
	@Override final public boolean isViewFromObject(View view, Object object) {
		final Integer boundItemIndex = itemObjVsIndexBindings.tryGetOtherwiseNull((TItemObj)object);
		if (boundItemIndex == null)
			return false;
		
		final TItemViewWrapper itemViewWrapper = itemObjVsItemViewWrapper.tryGetOtherwiseNull((TItemObj)object);
		if (itemViewWrapper == null)
			return false;
		
		return getViewFromWrapper(itemViewWrapper) == view;
	}
	
	/**
	 * Requires position to be within the current list. The page view is added filling the
	 * container, and the item object, not the view, is returned as the key that the ViewPager
	 * later passes to isViewFromObject and destroyItem.
	 */
	@Override final public Object instantiateItem(ViewGroup container, int position) {
		final TItemObj itemObj = indicedItemObjs.get(position);
		final TItemViewWrapper itemViewWrapper = instantiateNewItemViewWrapperWith(itemObj, position);
		itemIndexVsItemViewWrapper.add(position, itemViewWrapper);
		itemObjVsItemViewWrapper.add(itemObj, itemViewWrapper);
		container.addView(getViewFromWrapper(itemViewWrapper), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return itemObj;
	}
	
	/**
	 * Pages are looked up by item object; with no wrapper stored for it, this is a no-op, so a
	 * repeated destroy does nothing.
	 */
	@Override final public void destroyItem(ViewGroup container, int position, Object object) {
		final TItemViewWrapper itemViewWrapper = itemObjVsItemViewWrapper.tryGetOtherwiseNull((TItemObj)object);
		if (itemViewWrapper == null)
			return;
		
		container.removeView(getViewFromWrapper(itemViewWrapper));
		onDestroyItemViewWrapper(itemViewWrapper);
		itemObjVsItemViewWrapper.remove((TItemObj)object);
		final Integer boundItemIndex = itemObjVsIndexBindings.tryGetOtherwiseNull((TItemObj)object);
		// Only clears the position slot if it still holds this same wrapper, so a slot already
		// re-pointed to another object's wrapper after reassignment is left intact.
		if (boundItemIndex != null && itemIndexVsItemViewWrapper.tryGetOtherwiseNull(boundItemIndex) == itemViewWrapper)
			itemIndexVsItemViewWrapper.remove(boundItemIndex);
	}
	
	@CallSuper @Override public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
		// The depth counter makes nested update passes fire the hooks once. Start, start, finish,
		// finish runs onDataSetChangeHandlingStarting at 0→1 and onDataSetChangeHandlingEnded at
		// 1→0 only.
		if (currentDataSetChangeHandlingDepth++ == 0)
			onDataSetChangeHandlingStarting();
	}
	
	@CallSuper @Override public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
		if (--currentDataSetChangeHandlingDepth == 0)
			onDataSetChangeHandlingEnded();
	}
	
	final protected boolean isHandlingDataSetChange() {
		return currentDataSetChangeHandlingDepth > 0;
	}
	
	final protected TItemObj getItemObjAtIndex(int index) {return indicedItemObjs.get(index);}
	
	final protected boolean hasItemViewWrapperForPosition(int itemPosition) {
		return itemIndexVsItemViewWrapper.containsKey(itemPosition);
	}
	
	final protected TItemViewWrapper getItemViewWrapperForPosition(int itemPosition) {
		return itemIndexVsItemViewWrapper.get(itemPosition);
	}
	
	final protected void reassignItemObjs(Iterable<TItemObj> newItemObjs) {
		if (newItemObjs == null)
			throw new NullArgumentException("newItemObjs");
		
		__reassignItemObjs(newItemObjs);
	}
	
	final protected void clearAssignedItemObjs() {
		// Empties the list, so every current page reports POSITION_NONE.
		__reassignItemObjs(null);
	}
	
	private void __reassignItemObjs(@Nullable Iterable<TItemObj> newItemObjs) {
		{
			// Positions and bindings are rebuilt from scratch, while wrappers keyed by object are
			// kept.
			indicedItemObjs.clear();
			itemObjVsIndexBindings.clear();
			itemIndexVsItemViewWrapper.clear();
		}
		
		if (newItemObjs != null) {
			CollectionOps.addAllTo(indicedItemObjs, newItemObjs);
			{
				// E.g. with pages for A and B, reassigning [B, D] binds B→0 and D→1 and puts B's
				// kept wrapper at slot 0. D gets a page only when the ViewPager instantiates it,
				// and A, now unbound, is destroyed as POSITION_NONE.
				for (int i = 0; i < indicedItemObjs.size(); i++) {
					itemObjVsIndexBindings.add(indicedItemObjs.get(i),i);
					final TItemViewWrapper keptItemViewWrapper = itemObjVsItemViewWrapper.tryGetOtherwiseNull(indicedItemObjs.get(i));
					if (keptItemViewWrapper != null)
						itemIndexVsItemViewWrapper.add(i, keptItemViewWrapper);
				}
			}
		}
		
		// Makes the ViewPager re-query getItemPosition for each existing key.
		notifyDataSetChanged();
	}
	
	protected abstract View getViewFromWrapper(TItemViewWrapper wrapper);
	protected abstract TItemViewWrapper instantiateNewItemViewWrapperWith(TItemObj itemObj, int index);
	
	protected void onDataSetChangeHandlingStarting() {}
	protected void onDestroyItemViewWrapper(TItemViewWrapper subject) {}
	protected void onDataSetChangeHandlingEnded() {}
	
	
}
