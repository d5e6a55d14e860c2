/*
 * Binds the list and the exit button of a SetActivity on top of the base binding and routes
 * debounced exit clicks to exit(). Unbind clears these fields and the listener before the base
 * clears its own.
 */
package com.ralvizo.hejing.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvizo.hejing.R;

public class SetActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SetActivity target;

  private View exitView;

  @UiThread
  public SetActivity_ViewBinding(SetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetActivity_ViewBinding(final SetActivity target, View source) {
    super(target, source);

    this.target = target;

    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.exit, "field 'exit' and method 'exit'");
    target.exit = Utils.castView(view, R.id.exit, "field 'exit'", Button.class);
    // The button view is kept so unbind can detach the listener after target.exit has been set to
    // null.
    exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exit();
      }
    });
  }

  @Override
  public void unbind() {
    SetActivity target = this.target;
    // A second call throws, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview = null;
    target.exit = null;

    exitView.setOnClickListener(null);
    exitView = null;

    super.unbind();
  }
}
