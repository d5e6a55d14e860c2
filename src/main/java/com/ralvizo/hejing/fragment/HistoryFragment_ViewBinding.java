/*
 * Binds HistoryFragment's month, day, viewpager and top fields to the views of its layout and
 * routes clicks on the month and day tabs to clickMonth and clickDay. A missing view or a wrong
 * type fails in the constructor, and unbind nulls the fields and removes the listeners.
 */
package com.ralvizo.hejing.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.view.CustomViewpager;

public class HistoryFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, so a second unbind throws.
   */
  private HistoryFragment target;

  /**
   * The two tab views are kept so unbind can remove their click listeners.
   */
  private View monthView;

  private View dayView;

  @UiThread
  public HistoryFragment_ViewBinding(final HistoryFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.month, "field 'month' and method 'clickMonth'");
    target.month = Utils.castView(view, R.id.month, "field 'month'", TextView.class);
    monthView = view;
    // The debouncing listener drops further clicks until the current one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickMonth();
      }
    });
    view = Utils.findRequiredView(source, R.id.day, "field 'day' and method 'clickDay'");
    target.day = Utils.castView(view, R.id.day, "field 'day'", TextView.class);
    dayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickDay();
      }
    });
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", CustomViewpager.class);
    target.top = Utils.findRequiredViewAsType(source, R.id.top, "field 'top'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryFragment target = this.target;
    // Unbinding twice is an error, not a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.month = null;
    target.day = null;
    target.viewpager = null;
    target.top = null;

    // Removing the listeners breaks the link from the tab views back to the fragment.
    monthView.setOnClickListener(null);
    monthView = null;
    dayView.setOnClickListener(null);
    dayView = null;
  }
}
