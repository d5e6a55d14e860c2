/*
 * Wires the title bar into a BaseActivity. It looks up the required title and back views, stores
 * the title view in the activity, and makes the back view call back() on click. unbind releases
 * these, and it may run only once per binding.
 */
package com.ralvizo.hejing.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvizo.hejing.R;

/**
 * Binds the title bar that every BaseActivity layout includes; the screens' own bindings extend
 * it.
 */
public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  private View backView;

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target) {
    // The window's decor view is used as the root to search.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseActivity_ViewBinding(final BaseActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup: a layout without these ids makes binding throw at once instead of leaving
    // a null field.
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back_iv, "method 'back'");
    backView = view;
    // DebouncingOnClickListener drops clicks that come too close together, so one rapid double tap
    // finishes the activity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseActivity target = this.target;
    // A second unbind throws, because target is null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
