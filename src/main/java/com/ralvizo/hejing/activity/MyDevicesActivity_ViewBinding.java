/*
 * Binds the device list and the empty-state text view of MyDevicesActivity after the base activity
 * bindings, and clears both on unbind.
 */
package com.ralvizo.hejing.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ralvizo.hejing.R;

public class MyDevicesActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MyDevicesActivity target;

  @UiThread
  public MyDevicesActivity_ViewBinding(MyDevicesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyDevicesActivity_ViewBinding(MyDevicesActivity target, View source) {
    super(target, source);

    this.target = target;

    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
    // Each lookup throws if the layout lacks the id or the view has another type.
    target.none = Utils.findRequiredViewAsType(source, R.id.none, "field 'none'", TextView.class);
  }

  @Override
  public void unbind() {
    MyDevicesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview = null;
    target.none = null;

    // super.unbind runs last, after this class's fields are cleared. A repeated unbind throws.
    super.unbind();
  }
}
