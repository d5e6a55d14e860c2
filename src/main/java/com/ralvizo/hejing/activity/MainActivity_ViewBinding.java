/*
 * Binds and clears the three view fields of MainActivity. The constructor looks each view up in a
 * source view, the window's decor view by default, and assigns it, and unbind sets the fields back
 * to null.
 */
package com.ralvizo.hejing.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.view.CustomTab;
import com.ralvizo.hejing.view.CustomViewpager;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Throws if the layout lacks this id or the view has another type.
    target.tableLayout = Utils.findRequiredViewAsType(source, R.id.tableLayout, "field 'tableLayout'", CustomTab.class);
    target.lineMain = Utils.findRequiredView(source, R.id.line_main, "field 'lineMain'");
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", CustomViewpager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, since target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tableLayout = null;
    target.lineMain = null;
    target.viewpager = null;
  }
}
