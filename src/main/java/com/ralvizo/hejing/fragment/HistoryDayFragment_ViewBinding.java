/*
 * Binds HistoryDayFragment's view fields to the views of its inflated layout and routes clicks on
 * title, left and right to changeDate, clickLeft and clickRight. The constructor looks up each
 * view by id and fails at once if a required view is missing or has the wrong type. unbind nulls
 * every field and removes the listeners, and it may run only once.
 */
package com.ralvizo.hejing.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.view.BarChartView;
import com.ralvizo.hejing.view.CustomBar;

public class HistoryDayFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which is how a second unbind is detected.
   */
  private HistoryDayFragment target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View titleView;

  private View leftView;

  private View rightView;

  @UiThread
  public HistoryDayFragment_ViewBinding(final HistoryDayFragment target, View source) {
    this.target = target;

    View view;
    target.msg = Utils.findRequiredViewAsType(source, R.id.bar_msg1, "field 'msg'", TextView.class);
    target.msg2 = Utils.findRequiredViewAsType(source, R.id.bar_msg2, "field 'msg2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.title, "field 'title' and method 'changeDate'");
    target.title = Utils.castView(view, R.id.title, "field 'title'", TextView.class);
    titleView = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // double tap does not step the date twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeDate();
      }
    });
    view = Utils.findRequiredView(source, R.id.left, "field 'left' and method 'clickLeft'");
    target.left = Utils.castView(view, R.id.left, "field 'left'", ImageView.class);
    leftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickLeft();
      }
    });
    view = Utils.findRequiredView(source, R.id.right, "field 'right' and method 'clickRight'");
    target.right = Utils.castView(view, R.id.right, "field 'right'", ImageView.class);
    rightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickRight();
      }
    });
    target.bar = Utils.findRequiredViewAsType(source, R.id.bar, "field 'bar'", CustomBar.class);
    target.bar2 = Utils.findRequiredViewAsType(source, R.id.bar2, "field 'bar2'", CustomBar.class);
    target.chart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'chart'", BarChartView.class);
    target.chart2 = Utils.findRequiredViewAsType(source, R.id.chart2, "field 'chart2'", BarChartView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryDayFragment target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment's null checks on bar and bar2 skip drawing after the
    // view is gone.
    target.msg = null;
    target.msg2 = null;
    target.title = null;
    target.left = null;
    target.right = null;
    target.bar = null;
    target.bar2 = null;
    target.chart = null;
    target.chart2 = null;

    titleView.setOnClickListener(null);
    titleView = null;
    leftView.setOnClickListener(null);
    leftView = null;
    rightView.setOnClickListener(null);
    rightView = null;
  }
}
