/*
 * Collects options-menu item specs and renders them either as a native Android options menu or as
 * groups in an EditorGuiLayout. Specs arrive through __addOption, either directly or through
 * sub-menu builders that prefix a '/'-separated path, and are stored as clones in insertion order.
 * createOptionsMenuForActivity creates sub-menus lazily from those paths and attaches click
 * listeners. populateEditorGuiLayout arranges the same specs into a tree keyed by path segments.
 * Both methods only read the list, so it can be rendered repeatedly.
 */
package com.misarel.mx.android.uiUtil.guiBuilding;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.annotation.NonNull;

import com.dynatrace.android.callback.Callback;
import com.misarel.mx.android.debugUtil.ui.EditorGuiLayout;
import com.misarel.mx.java.ArrayOps;
import com.misarel.mx.java.StrictHashtable;
import com.misarel.mx.java.StringOps;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.hierarchyUtil.ITreeListTraverser;
import com.misarel.mx.java.hierarchyUtil.MxTreeList;

import java.util.ArrayList;

public final class ActivityOptionsMenuBuilder implements IActivityOptionsSubMenuBuilder<ActivityOptionsMenuBuilder> {
	private final ArrayList<ActivityOptionsMenuItemSpecs<?>> itemSpecsList = new ArrayList<>();
	
	@NonNull
	@Override
	public IActivityOptionsSubMenuBuilder<?> getSubMenuBuilder(String subMenuPath) {
		if (subMenuPath == null) { throw new NullArgumentException("subMenuPath"); }
		if (subMenuPath.isEmpty()) { throw new IllegalArgumentException("'subMenuPath' cannot be an empty string."); }
		// Holds no state of its own: each call forwards to this outer builder with the path joined
		// in front, so getSubMenuBuilder("a").getSubMenuBuilder("b") adds items under "a/b".
		return new IActivityOptionsSubMenuBuilder<IActivityOptionsSubMenuBuilder<?>>() {
			@NonNull
			@Override
			public IActivityOptionsSubMenuBuilder<?> getSubMenuBuilder(String childSubMenuPath) {
				return ActivityOptionsMenuBuilder.this.getSubMenuBuilder(subMenuPath + "/" + childSubMenuPath);
			}
			@NonNull
			@Override
			public IActivityOptionsSubMenuBuilder<?> __addOption(ActivityOptionsMenuItemSpecs<?> itemDefinition) {
				// The caller's spec is left unmodified, and the combined path is written into a
				// clone.
				ActivityOptionsMenuItemSpecs<?> clonedItemDefinition = itemDefinition.clone();
				// An item without its own path goes directly into this sub-menu. One with path "x"
				// goes into "a/x" when this builder's path is "a".
				if (itemDefinition.getSubMenuPath() == null || itemDefinition.getSubMenuPath().isEmpty()) {
					clonedItemDefinition.setSubMenuPath(subMenuPath);
				} else {
					clonedItemDefinition.setSubMenuPath(subMenuPath + "/" + itemDefinition.getSubMenuPath());
				}
				ActivityOptionsMenuBuilder.this.__addOption(clonedItemDefinition);
				return this;
			}
		};
	}
	@NonNull
	@Override
	public ActivityOptionsMenuBuilder __addOption(ActivityOptionsMenuItemSpecs<?> itemDefinition) {
		this.itemSpecsList.add(itemDefinition.clone());
		return this;
	}
	
	public void createOptionsMenuForActivity(final Activity hostActivity, Menu rootMenu) {
		// This path-to-SubMenu cache is local to one call, so each sub-menu is created once per
		// menu even when many items share it.
		StrictHashtable<String, SubMenu> pathVsSubMenuLookupTable = new StrictHashtable<>();
		for (final ActivityOptionsMenuItemSpecs<?> itemDefinition : this.itemSpecsList) {
			MenuItem menuItem = obtainMenuForPath(
				itemDefinition.getSubMenuPath(),
				rootMenu,
				pathVsSubMenuLookupTable)
				.add(itemDefinition.getLabel(true));
			
			if (itemDefinition.getClickListener() != null) {
				menuItem.setOnMenuItemClickListener(clickedItem -> handleMenuItemClick(itemDefinition, hostActivity, clickedItem));
			}
			menuItem.setEnabled(itemDefinition.isEnabled());
		}
	}
	
	public void populateEditorGuiLayout(Activity hostActivity, EditorGuiLayout editorGuiLayout) {
		MxTreeList<String, ActivityOptionsMenuItemSpecs<?>> guiSpecsTree = new MxTreeList<>();
		for (ActivityOptionsMenuItemSpecs<?> itemSpecs : this.itemSpecsList) {
			String subMenuPath = itemSpecs.getSubMenuPath();
			// A null path becomes zero segments, placing the item at the tree's top level outside
			// any group.
			guiSpecsTree.add(subMenuPath == null ? new String[0] : subMenuPath.split("/"), itemSpecs);
		}
		guiSpecsTree.traverse(new ITreeListTraverser<String, ActivityOptionsMenuItemSpecs<?>>() {
			@Override public void onSubTreeStart(String segment) {
				editorGuiLayout.beginGuiElementGroup(segment, false);
			}
			@Override public void onSubTreeEnd() {
				editorGuiLayout.endGuiElementGroup();
			}
			@Override public void onValueEncounter(ActivityOptionsMenuItemSpecs<?> value) {
				value.addSelfToEditorGuiLayout(hostActivity, editorGuiLayout);
			}
			// The order rank comes from the spec subclass: 1 for actions, 2 for toggles and
			// multi-options.
			@Override public int evaluateListOrderRankForValue(ActivityOptionsMenuItemSpecs<?> value) {
				return value.getListOrderRank();
			}
		});
	}
	
	/**
	 * Resolves a path recursively: for "a/b/c" it first obtains "a/b", which in turn obtains "a"
	 * under the root, creating and caching each missing sub-menu along the way. A null path means
	 * the root menu.
	 */
	private static Menu obtainMenuForPath(String subMenuPath, Menu rootMenu, StrictHashtable<String, SubMenu> pathVsSubMenuLookupTable) {
		if (subMenuPath == null) { return rootMenu; }
		if (pathVsSubMenuLookupTable.containsKey(subMenuPath)) { return pathVsSubMenuLookupTable.get(subMenuPath); }
		String[] subMenuPathSegments = subMenuPath.split("/");
		String thisSegment = ArrayOps.getLastFrom(subMenuPathSegments);
		String subMenuPathUpToParent = subMenuPathSegments.length == 1 ? null : StringOps.substringBeforeLastCharOccurrence(subMenuPath, '/');
		Menu parentMenu = obtainMenuForPath(subMenuPathUpToParent, rootMenu, pathVsSubMenuLookupTable);
		SubMenu newSubMenu = parentMenu.addSubMenu(thisSegment);
		pathVsSubMenuLookupTable.add(subMenuPath, newSubMenu);
		return newSubMenu;
	}
	/**
	 * The listener's result becomes the menu click result. The Callback ENTER and EXIT calls
	 * bracket the listener, and EXIT runs even if the listener throws.
	 */
	private static boolean handleMenuItemClick(@SuppressWarnings("rawtypes") ActivityOptionsMenuItemSpecs itemDefinition, Activity hostActivity, MenuItem menuItem) {
		Callback.onMenuItemClick_ENTER(menuItem);
		try {
			//noinspection unchecked
			return itemDefinition.getClickListener().onClick(hostActivity);
		} finally {
			Callback.onMenuItemClick_EXIT();
		}
	}
}
