/*
 * Turns ViewPager page-change listener calls into three named events: scrolling, page selection
 * and scroll-state changes. Each event is a private ActionEvent1 that this class invokes, paired
 * with a public IActionEvent1 field from the same event's chained setters, which subscribers use.
 * All three share one namespace built from this class's display name and the associated class's
 * display name. Page selection is bracketed by Callback enter and exit hooks.
 */
package com.misarel.mx.android.uiUtil;

import androidx.viewpager.widget.ViewPager;

import com.dynatrace.android.callback.Callback;
import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.DisplayName;
import com.misarel.mx.java.eventUtil.ActionEvent1;
import com.misarel.mx.java.interfaces.IActionEvent1;
import com.misarel.mx.java.markerAnnotations.Nullable;

public final class ViewPagerEvents implements ViewPager.OnPageChangeListener {
  public final IActionEvent1<ViewPagerScrollArgs> Scrolled;
  public final IActionEvent1<Integer> PageSelectedAtIndex;
  public final IActionEvent1<ViewPagerScrollState> ScrollStateChanged;
  private final ActionEvent1<ViewPagerScrollArgs> onScrolled;
  private final ActionEvent1<Integer> onPageSelectedAtIndex;
  private final ActionEvent1<ViewPagerScrollState> onScrollStateChanged;

  public ViewPagerEvents(@Nullable Class associatedClass) {
    // The event names are composed from this class, and the associated class's name is set as
    // their namespace, so events from different owners can be told apart.
    final DisplayName namespace = new DisplayName(ClassOps.composeDisplayNameFor(ViewPagerEvents.class));
    namespace.setNamespace(ClassOps.composeDisplayNameFor(associatedClass));

    onScrolled = new ActionEvent1<>();
    // The public field holds whatever the chained setters return, so it is available as soon as
    // the constructor finishes.
    Scrolled = onScrolled.setNamespace(namespace).setDisplayName("Scrolled");

    onPageSelectedAtIndex = new ActionEvent1<>();
    PageSelectedAtIndex = onPageSelectedAtIndex.setNamespace(namespace).setDisplayName("PageSelectedAtIndex");

    onScrollStateChanged = new ActionEvent1<>();
    ScrollStateChanged = onScrollStateChanged.setNamespace(namespace).setDisplayName("ScrollStateChanged");
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Each scroll step gets a new args object holding the position, the fraction offset and the
    // pixel offset.
    onScrolled.invoke(new ViewPagerScrollArgs(position, positionOffset, positionOffsetPixels));
  }

  @Override
  public void onPageSelected(final int position) {
    Callback.onPageSelected_ENTER(position);
    // The finally block pairs every enter hook with an exit hook, even when a subscriber throws.
    try {
      onPageSelectedAtIndex.invoke(position);
    }
    finally {
      Callback.onPageSelected_EXIT();
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    // The raw scroll-state int is converted with ViewPagerScrollState.fromValue before subscribers
    // see it.
    onScrollStateChanged.invoke(ViewPagerScrollState.fromValue(state));
  }
}
