/*
 * Changes the page of a ViewPager or ViewPager2 only when the target index is in range, and can
 * swap a ViewPager's private scroller by reflection. The trySetCurrentItem overloads return false
 * for an out-of-range index instead of calling setCurrentItem. The tryShiftCurrentItem overloads
 * add a delta to the current item and delegate to them. Every page method throws on a null pager
 * or a missing adapter.
 */
package com.misarel.mx.android.uiUtil;

import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.exceptions.ArgumentStateException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.markerAnnotations.PendingTests;
import com.misarel.mx.java.reflectionUtil.FieldOps;

public final class ViewPagerOps {
  private ViewPagerOps() {
  }

  /**
   * Bounds are 0 to count - 1: with 3 pages, index 2 moves and returns true, while 3 or -1 returns
   * false and leaves the pager unchanged.
   */
  public static boolean trySetCurrentItem(ViewPager subject, int iDesiredItem, boolean smoothScroll) {
    if (subject == null) {
      throw new NullArgumentException("subject");
    }

    final PagerAdapter adapter = subject.getAdapter();

    if (adapter == null) {
      throw new ArgumentStateException("Provided ViewPager is missing a PagerAdapter.");
    }

    if (iDesiredItem < 0) {
      return false;
    }

    if (iDesiredItem >= adapter.getCount()) {
      return false;
    }

    subject.setCurrentItem(iDesiredItem, smoothScroll);

    return true;
  }

  @PendingTests public static boolean trySetCurrentItem(final ViewPager2 subject, int iDesiredItem, boolean smoothScroll) {
    if (subject == null) {
      throw new NullArgumentException("subject");
    }

    final RecyclerView.Adapter adapter = subject.getAdapter();

    if (adapter == null) {
      throw new ArgumentStateException("Provided ViewPager is missing a PagerAdapter.");
    }

    if (iDesiredItem < 0) {
      return false;
    }

    // Same range rule as the ViewPager overload, using the RecyclerView adapter's item count.
    if (iDesiredItem >= adapter.getItemCount()) {
      return false;
    }

    subject.setCurrentItem(iDesiredItem, smoothScroll);

    return true;
  }

  public static boolean tryShiftCurrentItem(ViewPager subject, int indexDelta, boolean smoothScroll) {
    if (subject == null) {
      throw new NullArgumentException("subject");
    }

    final PagerAdapter adapter = subject.getAdapter();

    if (adapter == null) {
      throw new ArgumentStateException("Provided ViewPager is missing a PagerAdapter.");
    }

    // An empty adapter returns false here before any index is computed.
    if (adapter.getCount() == 0) {
      return false;
    }

    // Current item 1 with delta -2 gives -1, which is rejected; with delta 1 and 3 pages it gives
    // 2, which moves. A delta large enough to overflow the int sum wraps around and is judged
    // after wrapping.
    return trySetCurrentItem(subject, subject.getCurrentItem() + indexDelta, smoothScroll);
  }

  @PendingTests public static boolean tryShiftCurrentItem(final ViewPager2 subject, int indexDelta, boolean smoothScroll) {
    if (subject == null) {
      throw new NullArgumentException("subject");
    }

    final RecyclerView.Adapter adapter = subject.getAdapter();

    if (adapter == null) {
      throw new ArgumentStateException("Provided ViewPager is missing a PagerAdapter.");
    }

    if (adapter.getItemCount() == 0) {
      return false;
    }

    // Mirrors the ViewPager overload: the current item plus the delta goes through the ViewPager2
    // range check.
    return trySetCurrentItem(subject, subject.getCurrentItem() + indexDelta, smoothScroll);
  }

  public static final class Reflection {
    private Reflection() {
    }

    /**
     * Writes the scroller into ViewPager's private field named mScroller through FieldOps, passing
     * exceptionHandler along. Only scroller is null-checked here, and the call depends on
     * ViewPager keeping a field of that name.
     */
    public static void setScrollerOf(ViewPager subject, @NonNull Scroller scroller, @Nullable Action1<Exception> exceptionHandler) {
      if (scroller == null) {
        throw new NullArgumentException("scroller");
      }

      FieldOps.setValueOf(ViewPager.class, subject, "mScroller", scroller, exceptionHandler);
    }
  }
}
