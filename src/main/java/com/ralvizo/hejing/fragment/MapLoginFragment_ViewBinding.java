/*
 * Binds a MapLoginFragment's refresh view to its refresh method through a debounced click
 * listener. The view is kept so unbind can remove the listener, and unbind throws if the bindings
 * were already cleared.
 */
package com.ralvizo.hejing.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvizo.hejing.R;

public class MapLoginFragment_ViewBinding implements Unbinder {
  private MapLoginFragment target;

  private View refreshView;

  @UiThread
  public MapLoginFragment_ViewBinding(final MapLoginFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.refresh, "method 'refresh'");
    refreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refresh();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second call finds target null and throws before touching refreshView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    refreshView.setOnClickListener(null);
    refreshView = null;
  }
}
