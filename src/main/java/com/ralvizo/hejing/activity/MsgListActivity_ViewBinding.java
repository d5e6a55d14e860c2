/*
 * Binds the message list view of MsgListActivity after the base activity bindings, and clears it
 * on unbind.
 */
package com.ralvizo.hejing.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.ralvizo.hejing.R;

public class MsgListActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MsgListActivity target;

  @UiThread
  public MsgListActivity_ViewBinding(MsgListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MsgListActivity_ViewBinding(MsgListActivity target, View source) {
    super(target, source);

    this.target = target;

    // Throws if the layout lacks this id.
    target.msgListLv = Utils.findRequiredViewAsType(source, R.id.msg_list_lv, "field 'msgListLv'", ListView.class);
  }

  @Override
  public void unbind() {
    MsgListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.msgListLv = null;

    // This class's field is cleared first and super.unbind runs last. A second unbind throws
    // because target is already null.
    super.unbind();
  }
}
