/*
 * Looks up child views of a fragment's root view, for both the framework Fragment and the AndroidX
 * Fragment, by handing the result of getView() to ViewOps.findViewFrom. Every overload first
 * passes the root view through assertNotNull, so none of them can be used before the fragment has
 * a view; calling one too early fails fast with a hint instead of searching a null view.
 */
package com.misarel.mx.android;

import android.app.Fragment;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import java.util.Objects;

@SuppressWarnings("WeakerAccess")
public final class FragmentOps
{
	// region Private Constructor

	private FragmentOps(){}

	// endregion

	public static <T extends View> T findViewFrom( Fragment _this,
	                                               @IdRes int subjectViewId )
	{
		return ViewOps.findViewFrom(assertNotNull(_this.getView()), subjectViewId);
	}

	public static <T extends View> T findViewFrom( Fragment _this,
	                                               @IdRes int subjectViewId,
	                                               Class<T> viewType )
	{
		return ViewOps.findViewFrom(assertNotNull(_this.getView()), subjectViewId, viewType);
	}

	public static <T extends View> T findViewFrom( androidx.fragment.app.Fragment _this,
	                                               @IdRes int subjectViewId )
	{
		return ViewOps.findViewFrom(assertNotNull(_this.getView()), subjectViewId);
	}

	public static <T extends View> T findViewFrom( androidx.fragment.app.Fragment _this,
	                                               @IdRes int subjectViewId,
	                                               Class<T> viewType )
	{
		return ViewOps.findViewFrom(assertNotNull(_this.getView()), subjectViewId, viewType);
	}

	private static View assertNotNull( @Nullable View fragmentView )
	{
		// Objects.requireNonNull throws NullPointerException with this message when getView() is
		// still null, which is the case before onCreateView has returned a view.
		return Objects.requireNonNull(fragmentView, "NOTE: Make sure this is called AFTER <Fragment>.onCreateView(...).");
	}
}
