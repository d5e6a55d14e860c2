/*
 * Binds the message text view of MsgDetailActivity on top of the base activity bindings, and
 * clears it again on unbind.
 */
package com.ralvizo.hejing.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ralvizo.hejing.R;

public class MsgDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MsgDetailActivity target;

  @UiThread
  public MsgDetailActivity_ViewBinding(MsgDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MsgDetailActivity_ViewBinding(MsgDetailActivity target, View source) {
    // The base class binding runs first, on the same source view.
    super(target, source);

    this.target = target;

    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
  }

  @Override
  public void unbind() {
    MsgDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.message = null;

    // This class's field is cleared before super.unbind, the reverse of the binding order. A
    // second unbind throws because target is already null.
    super.unbind();
  }
}
