package com.misarel.mx.android.uiUtil;

import androidx.viewpager.widget.ViewPager;

import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.markerAnnotations.PendingTests;

/**
 * Adds page-position checks and an arrival callback to any type that supplies a ViewPager through
 * vp(). The callback reports the current item each time scrolling settles into the idle state.
 */
public interface ViewPagerExtensions {
  ViewPager vp();

  @PendingTests default boolean isOnFirstPage() {
    return vp().getCurrentItem() == 0;
  }

  @PendingTests default boolean isOnLastPage() {
    // Requires an adapter; with 3 pages and current item 2, 2 == 3 - 1 gives true.
    return vp().getCurrentItem() == vp().getAdapter().getCount() - 1;
  }

  default void addOnArrivedOnPageCallback(Action1<Integer> arg) {
    if (arg == null) {
      throw new NullArgumentException("arg");
    }

    // The listener overrides only the scroll-state method and is never removed once added, so each
    // call adds one more listener.
    vp().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
          arg.invoke(vp().getCurrentItem());
        }
      }
    });
  }
}
