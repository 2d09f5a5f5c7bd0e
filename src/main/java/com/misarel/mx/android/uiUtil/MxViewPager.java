/*
 * Narrows ViewPager to one adapter type. The inherited getAdapter and setAdapter are deprecated
 * and sealed, delegating to the typed __getAdapter and __setAdapter, which cast to TPagerAdapter,
 * and vp() exposes the pager itself as a ViewPager for the extension interface.
 */
package com.misarel.mx.android.uiUtil;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

@SuppressWarnings("deprecation")
public abstract class MxViewPager<TPagerAdapter extends PagerAdapter> extends ViewPager implements ViewPagerExtensions {
	
	public MxViewPager(@NonNull Context context) {
		super(context);
	}
	
	public MxViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override @Deprecated final public PagerAdapter getAdapter() {return __getAdapter();}
	/**
	 * The generic cast is unchecked, so the result is only as typed as what was set.
	 */
	@SuppressWarnings("unchecked") final public TPagerAdapter __getAdapter() {return (TPagerAdapter)super.getAdapter();}
	
	@Override @Deprecated final public void setAdapter(@Nullable PagerAdapter adapter) {__setAdapter((TPagerAdapter)adapter);}
	final public void __setAdapter(@Nullable TPagerAdapter adapter) {super.setAdapter(adapter);}
	
	@Override final public ViewPager vp() {return this;}
	
}
