/*
 * Connects the send button and the edit field to EditeActivity's fields and routes clicks on send
 * to its send() method. unbind reverses the binding and may run only once.
 */
package com.ralvizo.hejing.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvizo.hejing.R;

public class EditeActivity_ViewBinding extends BaseActivity_ViewBinding {
  private EditeActivity target;

  /**
   * Kept so that unbind can detach the click listener after the target field is cleared.
   */
  private View sendView;

  @UiThread
  public EditeActivity_ViewBinding(EditeActivity target) {
    // With no root given, lookups start at the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditeActivity_ViewBinding(final EditeActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.send, "field 'send' and method 'send'");
    target.send = Utils.castView(view, R.id.send, "field 'send'", TextView.class);
    sendView = view;
    // The debouncing listener drops repeat taps that arrive before the next frame, which limits
    // duplicate posts.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.send();
      }
    });
    target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", EditText.class);
  }

  @Override
  public void unbind() {
    EditeActivity target = this.target;
    // A second unbind fails, because the target is nulled below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.send = null;
    target.edit = null;

    sendView.setOnClickListener(null);
    sendView = null;

    super.unbind();
  }
}
