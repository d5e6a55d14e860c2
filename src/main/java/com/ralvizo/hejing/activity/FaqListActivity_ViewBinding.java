/*
 * Binds the list view to FaqListActivity's listView field when the activity is bound and clears it
 * on unbind. It has no click bindings, because item clicks are set up in the activity's code.
 */
package com.ralvizo.hejing.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.ralvizo.hejing.R;

public class FaqListActivity_ViewBinding extends BaseActivity_ViewBinding {
  private FaqListActivity target;

  /**
   * With no root given, the view is looked up from the window's decor view.
   */
  @UiThread
  public FaqListActivity_ViewBinding(FaqListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FaqListActivity_ViewBinding(FaqListActivity target, View source) {
    super(target, source);

    this.target = target;

    // A required lookup throws at once if the layout lacks R.id.listview, rather than leaving the
    // field null.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    FaqListActivity target = this.target;
    // Nulling the target first makes any later unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    super.unbind();
  }
}
