/*
 * Connects the fragment's annotated fields and click methods to the views of its inflated layout.
 * The constructor looks up each required id in source, casts it into the target field and, for
 * left, title and right, attaches a debouncing listener that calls clickLeft, changeDate or
 * clickRight; the pager is bound without a listener. unbind reverses this by nulling the fields
 * and detaching the listeners, and it can run only once.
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
import com.ralvizo.hejing.view.CustomViewpager;

public class HistoryVpFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as cleared.
   */
  private HistoryVpFragment target;

  /**
   * The clicked views are kept here so unbind can still remove their listeners after the target's
   * fields are nulled.
   */
  private View viewLeft;

  private View viewTitle;

  private View viewRight;

  @UiThread
  public HistoryVpFragment_ViewBinding(final HistoryVpFragment target, View source) {
    this.target = target;

    View view;
    // Throws with this description if the layout has no view with this id; castView likewise
    // reports a view of the wrong type.
    view = Utils.findRequiredView(source, R.id.left, "field 'left' and method 'clickLeft'");
    target.left = Utils.castView(view, R.id.left, "field 'left'", ImageView.class);
    viewLeft = view;
    // The debouncing listener swallows rapid repeat clicks, so one tap moves the date only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickLeft();
      }
    });
    view = Utils.findRequiredView(source, R.id.title, "field 'title' and method 'changeDate'");
    target.title = Utils.castView(view, R.id.title, "field 'title'", TextView.class);
    viewTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeDate();
      }
    });
    view = Utils.findRequiredView(source, R.id.right, "field 'right' and method 'clickRight'");
    target.right = Utils.castView(view, R.id.right, "field 'right'", ImageView.class);
    viewRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickRight();
      }
    });
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", CustomViewpager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryVpFragment target = this.target;
    // A second unbind call throws here instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.left = null;
    target.title = null;
    target.right = null;
    target.viewpager = null;

    // Removing the listeners stops the views from keeping a reference to the fragment.
    viewLeft.setOnClickListener(null);
    viewLeft = null;
    viewTitle.setOnClickListener(null);
    viewTitle = null;
    viewRight.setOnClickListener(null);
    viewRight = null;
  }
}
