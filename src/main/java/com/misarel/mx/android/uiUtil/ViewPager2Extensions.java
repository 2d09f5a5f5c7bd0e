package com.misarel.mx.android.uiUtil;

import androidx.viewpager2.widget.ViewPager2;

import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.markerAnnotations.PendingTests;

/**
 * Adds page-position checks and an arrival callback to any type that supplies a ViewPager2 through
 * vp(). The callback reports the current item each time scrolling comes to rest.
 */
public interface ViewPager2Extensions {
  ViewPager2 vp();

  @PendingTests default boolean isOnFirstPage() {
    return vp().getCurrentItem() == 0;
  }

  @PendingTests default boolean isOnLastPage() {
    // Requires an adapter; with 5 items, current item 4 gives 4 == 5 - 1, so true.
    return vp().getCurrentItem() == vp().getAdapter().getItemCount() - 1;
  }

  default void registerOnArrivedOnPageCallback(Action1<Integer> arg) {
    if (arg == null) {
      throw new NullArgumentException("arg");
    }

    // The registered callback is never unregistered, and it fires on every return to idle,
    // including a drag that settles back on the same page.
    vp().registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
      @Override
      public void onPageScrollStateChanged(int state) {
        if (state == ViewPager2.SCROLL_STATE_IDLE) {
          arg.invoke(vp().getCurrentItem());
        }
      }
    });
  }
}
